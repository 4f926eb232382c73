/*
 * Tests the order confirmation screen against the test server. Each test first calls order(),
 * which builds a confirmed order through OrderSteps and opens OrderSureActivity with that order's
 * extras. The test then drives the coupon popup, the delivery-time pickers, the delivery-way
 * choice and the submit button. It checks both the screen's text and the order the server keeps.
 * The osa field is shared, so order() must run before any helper that reads it. The steps object
 * is closed after every test so that what it opened does not reach the next one.
 */
package com.dravitro.louxia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dravitro.louxia.*;
import com.dravitro.louxia.common.GlobalCart;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The older confirm screen, started with the extras of a confirmed order as the newer flow has them. */
@RunWith(ServerTestRunner.class)
public class OrderSureActivityTest {
    /**
     * Owns the screens and state that OrderSteps opens for this test; close() releases them.
     */
    private final OrderSteps steps = new OrderSteps();
    private OrderSureActivity osa;

    @After
    public void close() {
        steps.close();
    }

    /** A fresh user (default address, a coupon) confirms 1 crisps at 6.5 and 3 waters at 1.5 of S1001 (at h:m). */
    private void order(String coupon, int... clock) throws Exception {
        OrderFixture.freshUser();
        OrderSteps.address("科技园南区2栋 301", true);
        // The coupon is exchanged before checkout so that it is already in the user's list when
        // the screen queries coupons.
        if (coupon != null) OrderSteps.asUser("exchangecoupon", "exchangekey=" + coupon);
        // Product and quantity pairs: 1 of S1001-3 at 6.5 and 3 of S1001-2 at 1.5, so the goods
        // come to 6.5 + 4.5 = 11.
        Intent confirmed = steps.checkout("S1001-3", 1, "S1001-2", 3);
        // The clock is set before the screen is opened, so the screen computes its default
        // delivery slot from this time.
        if (clock.length > 0) OrderSteps.clockAt(clock[0], clock[1]);
        osa = steps.open(OrderSureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderSureActivity.class).putExtras(confirmed));
        // A filled address means the screen's first load is done, so the test's taps don't race
        // it.
        Wait.until(() -> text(R.id.order_sure_address).length() > 0);
    }

    private String text(int... ids) {
        StringBuilder sb = new StringBuilder();
        // Joins the texts with single spaces so one assertEquals checks several views. An empty
        // first text adds no leading space, which is why the assertion at 87 starts with "应付金额".
        for (int id : ids) sb.append(sb.length() > 0 ? " " : "").append(((TextView) osa.findViewById(id)).getText());
        return sb.toString();
    }

    private View tap(int id) {
        osa.findViewById(id).performClick();
        return OrderSteps.popup(osa);
    }

    /** Submits; returns the screen started next and the order the server keeps. */
    private JSONObject submit(Class<?> next, Intent[] started) throws Exception {
        tap(R.id.goods_cart_sure_order);
        // Only a successful submit finishes the screen; the test at 98 shows that a refused one
        // leaves it open.
        Wait.until(osa::isFinishing);
        started[0] = OrderSteps.next();
        assertEquals(next.getName(), started[0].getComponent().getClassName());
        // A fresh user has placed only this order, so the first entry of the list is it.
        return OrderSteps.asUser("queryorder", "").getJSONArray("orderList").getJSONObject(0);
    }

    /** Scrolls the picker to row as a finger would (the value change is reported). */
    private static void scroll(NumberPicker picker, int row) {
        int old = picker.getValue();
        picker.setValue(row);
        // setValue does not notify the listener, so the shadow's listener is called with the old
        // and new rows, as a finger scroll would do.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, row);
    }

    @Test
    public void couponQueriedChosenDroppedAndChosenAgainIsTakenOffTheSubmittedOrder() throws Exception {
        order("SZ3");
        // Coupons load asynchronously, so this taps repeatedly until the popup appears.
        Wait.until(() -> tap(R.id.order_detail_preferential_layout) != null);
        OrderSteps.popup(osa).findViewById(R.id.popup_window_confirm_btn).performClick();
        // Without a coupon the order costs 16 (see 87); the default coupon takes 3 off, leaving
        // 13.
        assertEquals("-3元 总计：13元 应付金额 13元", text(R.id.order_detail_preferential,
                R.id.order_details_total_price, R.id.goods_cart_fee_info));
        View popup = tap(R.id.order_detail_preferential_layout);
        ((ListView) popup.findViewById(R.id.coupon_popup_list)).performItemClick(null, 0, 0);
        popup.findViewById(R.id.popup_window_confirm_btn).performClick();
        assertEquals("应付金额 16.0元", text(R.id.order_detail_preferential, R.id.goods_cart_fee_info));
        popup = tap(R.id.order_detail_preferential_layout);
        ((ListView) popup.findViewById(R.id.coupon_popup_list)).performItemClick(null, 0, 0);
        popup.findViewById(R.id.popup_window_confirm_btn).performClick();
        Intent[] started = new Intent[1];
        JSONObject order = submit(OrderSuccessActivity.class, started);
        // The server's total and the order id handed to the success screen must both match the
        // coupon-reduced order.
        assertEquals("13 " + order.getString("orderid"), order.getString("totalprice") + " "
                + started[0].getStringExtra("orderId"));
        // The coupon was used by the order, so none is left in the status=1 list.
        assertEquals("[]", OrderSteps.asUser("querycoupon", "status=1").getJSONArray("couponlist").toString());
    }

    @Test
    public void aCouponTheServerRefusesKeepsTheOrderOpenWithTheServersReason() throws Exception {
        order("GZ8"); // 8 off from 30, the goods come to 11
        Wait.until(() -> tap(R.id.order_detail_preferential_layout) != null);
        OrderSteps.popup(osa).findViewById(R.id.popup_window_confirm_btn).performClick();
        tap(R.id.goods_cart_sure_order);
        Wait.until(() -> "用户优惠券未达到最低消费".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After a refusal the screen stays open and the submit button becomes clickable again, so
        // the user can retry.
        assertEquals("false true", osa.isFinishing() + " " + osa.findViewById(R.id.goods_cart_sure_order).isClickable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the pickers' own code, as on a phone
    public void timeChosenInThePickersIsShownAndSubmittedWithTheNote() throws Exception {
        OrderSteps.clockAt(10, 5);
        order(null);
        // At 10:05 the first slot offered today is 10:30 ~ 10:59.
        assertEquals("今天\t\t\t10:30 ~ 10:59", text(R.id.order_sure_time));
        View popup = tap(R.id.order_sure_delivery_time_layout);
        NumberPicker day = popup.findViewById(R.id.np_date), hour = popup.findViewById(R.id.np_hour),
                slot = popup.findViewById(R.id.np_minute);
        assertEquals("10点 30~59", hour.getDisplayedValues()[0] + " " + String.join(",", slot.getDisplayedValues()));
        scroll(day, 1);
        scroll(hour, 1);
        // On a later day the hour lists start at 0点, and that hour offers both half-hour slots.
        scroll(hour, 0); // 0点 of a later day has both slots
        assertEquals(2, slot.getDisplayedValues().length);
        scroll(hour, 20);
        scroll(slot, 1);
        // Going back to today must rebuild the lists to start at 10点 with only the later half,
        // even though slot 1 of hour 20 had been chosen.
        scroll(day, 0);
        assertEquals("10点 30~59", hour.getDisplayedValues()[0] + " " + String.join(",", slot.getDisplayedValues()));
        scroll(hour, 1);
        scroll(slot, 1);
        scroll(hour, 0);
        // Going back to the first hour of today drops the earlier half again, even though slot 1
        // was chosen in 11点.
        assertArrayEquals(new String[]{"30~59"}, slot.getDisplayedValues());
        // Counting from 10点, row 2 is 12点; with the slot on its first row, the chosen time is
        // 12:00 ~ 12:30.
        scroll(hour, 2);
        popup.findViewById(R.id.order_sure_confirm_btn).performClick();
        assertEquals("今天\t\t\t12:00 ~ 12:30", text(R.id.order_sure_time));
        ((TextView) osa.findViewById(R.id.order_sure_note)).setText("放门口");
        Intent[] started = new Intent[1];
        JSONObject order = submit(OrderSuccessActivity.class, started);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // substring(0, 16) keeps "yyyy-MM-dd HH:mm" of each planned time. The server stores the
        // note in its percent-encoded form.
        assertEquals(today + " 12:00 " + today + " 12:30 %E6%94%BE%E9%97%A8%E5%8F%A3 今天\t\t\t12:00 ~ 12:30",
                order.getString("planstarttime").substring(0, 16) + " " + order.getString("planendtime").substring(0, 16)
                        + " " + order.getString("message") + " " + started[0].getStringExtra("deliveryTime"));
    }

    @Test
    public void theDefaultSlotPastMidnightIsSubmittedWithTomorrowsDate() throws Exception {
        order(null, 23, 0);
        // The current time plus 7,200,000 ms (two hours) falls on the next day when the clock is
        // at 23:00.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 7200000));
        // submitDeliverTime joins the start and end, with seconds, using "|".
        assertEquals("明天\t\t\t00:00 ~ 00:30 " + tomorrow + " 00:00:00|" + tomorrow + " 00:30:00",
                text(R.id.order_sure_time) + " " + osa.submitDeliverTime);
    }

    @Test
    public void selfTakeSubmittedWithoutCouponsOpensThePickupCode() throws Exception {
        order(null);
        // With no coupon exchanged, the discount row is hidden.
        Wait.until(() -> osa.findViewById(R.id.order_detail_preferential_layout).getVisibility() == View.GONE);
        // 1 + 3 items.
        assertEquals("4", text(R.id.goods_cart_type_num));
        tap(R.id.delivery_way_layout_2);
        // Self-take drops the delivery charge, so the total is the goods' 11.
        assertEquals("总计：11元 应付金额 11元", text(R.id.order_details_total_price, R.id.goods_cart_fee_info));
        Intent[] started = new Intent[1];
        JSONObject order = submit(OrderFinishActivity.class, started);
        // deliverytype 2 is self-take here; the pickup code the server issued reaches
        // OrderFinishActivity as takeGoodsCode.
        assertEquals("2 11 下单成功 " + order.getString("pickupgoodscode"), order.getString("deliverytype") + " "
                + order.getString("totalprice") + " " + ShadowToast.getTextOfLatestToast() + " "
                + started[0].getStringExtra("takeGoodsCode"));
        // After the submit the shop's cart is cleared.
        assertEquals(null, GlobalCart.getShopCart("S1001"));
    }
}
