/*
 * Drives the order confirmation screen end to end against the stub server. Each test builds a
 * fresh user, with an optional default address and coupon, fills the S1001 cart through
 * OrderSteps.checkout, and opens the confirmation screen with the intent that checkout started.
 * Helpers tap views, read joined texts, pick popup rows and submit. The assertions check fees,
 * coupons, refusal dialogs, and the order the server stored or the screen started next. OrderSteps
 * tracks every activity it opens, so close() can destroy them, empty the cart and reset the clock.
 */
package com.dravitro.louxia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.alipay.sdk.app.PayTask;
import com.dravitro.louxia.*;
import com.dravitro.louxia.bean.Order;
import com.dravitro.louxia.view.wheel.views.WheelView;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(ServerTestRunner.class)
public class NewOrderSureActivityTest {
    /**
     * One per test instance; every screen opened through it is destroyed in close().
     */
    private final OrderSteps steps = new OrderSteps();
    private NewOrderSureActivity nos;

    @After
    public void close() {
        // Returns the PayTask switch to unpaid so a test that set it cannot leak a paid answer
        // into the next one.
        PayTask.answerPaidForTest(false);
        steps.close();
    }

    /** A fresh user (with a default address, a coupon) checks out 1 crisps at 6.5 and 3 waters at 1.5 of S1001. */
    private void order(String address, String coupon) throws Exception {
        OrderFixture.freshUser();
        if (address != null) OrderSteps.address(address, true);
        // Redeems the coupon key before checkout, so the confirmation screen finds the coupon when
        // it loads.
        if (coupon != null) OrderSteps.asUser("exchangecoupon", "exchangekey=" + coupon);
        nos = steps.open(NewOrderSureActivity.class, steps.checkout("S1001-3", 1, "S1001-2", 3));
        // Waits only when an address exists; without one the address text stays empty and this
        // would never become true.
        if (address != null) Wait.until(() -> text(R.id.order_sure_address).length() > 0);
    }

    private String text(int... ids) {
        StringBuilder sb = new StringBuilder();
        // Texts are joined by one space with no leading space, which is why the assertions read as
        // space-separated sentences.
        for (int id : ids) sb.append(sb.length() > 0 ? " " : "").append(((TextView) nos.findViewById(id)).getText());
        return sb.toString();
    }

    private View tap(int id) {
        nos.findViewById(id).performClick();
        // Returns the popup the tap opened, or null when it opened none.
        return OrderSteps.popup(nos);
    }

    private void pick(int popupRow, int row) {
        View popup = tap(popupRow);
        popup.findViewById(row).performClick();
        // The row is clicked before confirm so the confirm button applies that choice.
        popup.findViewById(R.id.popup_window_confirm_btn).performClick();
    }

    private void pickTime(int day, int slot) {
        View popup = tap(R.id.order_sure_delivery_time_layout);
        ((WheelView) popup.findViewById(R.id.wheel_date)).setCurrentItem(day);
        ((WheelView) popup.findViewById(R.id.wheel_time)).setCurrentItem(slot);
        // Confirms whatever items the two wheels were set to; day index 0 reads today and 1
        // tomorrow in the assertions below.
        popup.findViewById(R.id.popup_window_confirm_btn).performClick();
    }

    private Intent submit(Class<?> next) throws Exception {
        tap(R.id.goods_cart_sure_order);
        // Submitting finishes the confirmation screen, so waiting for that makes sure the next
        // activity was started before it is read.
        Wait.until(nos::isFinishing);
        Intent started = OrderSteps.next();
        assertEquals(next.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void showsTheOrderAndTheSelfTakeFees() throws Exception {
        order("科技园南区2栋 301", null);
        // Two cart rows: the crisps and the waters.
        assertEquals(2, ((RecyclerView) nos.findViewById(R.id.order_sure_goods_list)).getAdapter().getItemCount());
        // Goods cost 1 × 6.5 + 3 × 1.5 = 11, and the 5 delivery charge makes 16 to pay; no coupon
        // was redeemed.
        assertEquals("共4件 11元 5元 应付金额 16元 没有优惠劵可用 深圳市 科技园南区2栋 301", text(R.id.order_sure_goods_num,
                R.id.order_sure_goods_price, R.id.order_sure_send_charge, R.id.goods_cart_fee_info,
                R.id.order_sure_coupon_pay, R.id.order_sure_address));
        // Self-take drops the 5 delivery charge, so 11 is due, and the address and time rows are
        // hidden.
        tap(R.id.delivery_way_layout_2);
        Wait.until(() -> text(R.id.goods_cart_fee_info).equals("应付金额 11元"));
        assertEquals(View.GONE, nos.findViewById(R.id.order_sure_address_layout).getVisibility());
        assertEquals(View.GONE, nos.findViewById(R.id.order_sure_delivery_time_layout).getVisibility());
        // Switching back to delivery restores the charge, giving 16 again.
        tap(R.id.delivery_way_layout_1);
        Wait.until(() -> text(R.id.goods_cart_fee_info).equals("应付金额 16元"));
    }

    @Test
    public void couponAndCartCountsConfirmedByTheServerWhichDropsTheCouponBelowItsMinimum() throws Exception {
        order(null, "SZ3");
        // The one redeemed coupon is counted but not applied until chosen.
        assertEquals("1张 请选择优惠劵", text(R.id.order_sure_coupon_num, R.id.order_sure_coupon_pay));
        // Confirms the coupon popup as shown, which applies the only coupon.
        tap(R.id.order_sure_coupon_layout).findViewById(R.id.popup_window_confirm_btn).performClick();
        Wait.until(() -> text(R.id.order_sure_coupon_pay).equals("深圳三元券"));
        // 16 - 3 = 13.
        assertEquals("-3元 应付金额 13元", text(R.id.order_sure_coupon_price, R.id.goods_cart_fee_info));
        View cart = tap(R.id.order_sure_cart_layout);
        ListView rows = cart.findViewById(R.id.cart_goods_list);
        // Row 1 is the waters, and one minus leaves 2 of them. Goods are then 6.5 + 2 × 1.5 = 9.5,
        // or 14.5 with delivery, which no longer meets the coupon's minimum.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.window_goods_num_minus).performClick();
        cart.findViewById(R.id.popup_window_confirm_btn).performClick();
        Wait.until(() -> text(R.id.goods_cart_fee_info).equals("应付金额 14.5元"));
        assertEquals("共3件 9.5元 没有优惠劵可用", text(R.id.order_sure_goods_num, R.id.order_sure_goods_price,
                R.id.order_sure_coupon_pay));
        // The dialog shows the server's reason for dropping the coupon.
        assertEquals("用户优惠券未达到最低消费", OrderSteps.dialogText());
    }

    @Test
    public void refusedWithoutAddressThenAddressChosenThenRefusedWithoutTimeOrWithAPastTime() throws Exception {
        order(null, null);
        // Added after the screen opened and not as default, so the screen still has no address.
        OrderSteps.address("B栋 1", false);
        tap(R.id.goods_cart_sure_order);
        assertEquals("抱歉，您的送货地址为空！", OrderSteps.dialogText());
        tap(R.id.order_sure_address_layout);
        // The address row starts the address list for a result; the same intent is needed to hand
        // that result back.
        Intent choose = OrderSteps.next();
        GoodsAddressActivity list = steps.open(GoodsAddressActivity.class, choose);
        ListView rows = list.findViewById(R.id.my_address_list);
        Wait.until(() -> rows.getAdapter().getCount() == 2); // and the footer
        // Picks the first row, the address just added, which the list sets as its result.
        rows.performItemClick(null, 0, 0);
        // Delivers the list's result to the confirmation screen as if the system had returned it.
        shadowOf(nos).receiveResult(choose, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("深圳市 B栋 1", text(R.id.order_sure_address));
        tap(R.id.goods_cart_sure_order);
        assertEquals("请选择送货时间", OrderSteps.dialogText());
        // At 14:20, slot 1 of today reads 14:30~15:30, as the next assertion shows.
        OrderSteps.clockAt(14, 20);
        pickTime(0, 1);
        assertEquals("今天\t\t14:30~15:30", text(R.id.order_sure_delivery_time));
        // Moving the clock to 14:40, past the chosen slot's start, makes the submit refuse it as
        // expired.
        OrderSteps.clockAt(14, 40);
        tap(R.id.goods_cart_sure_order);
        assertEquals("您选择的送货时间已过期", OrderSteps.dialogText());
    }

    @Test
    public void aCouponKeptOnSwitchingToSelfTakeIsSubmittedWithTheOrder() throws Exception {
        order(null, "SZ3");
        // Applies the three-unit coupon before switching the delivery type.
        tap(R.id.order_sure_coupon_layout).findViewById(R.id.popup_window_confirm_btn).performClick();
        Wait.until(() -> text(R.id.order_sure_coupon_pay).equals("深圳三元券"));
        tap(R.id.delivery_way_layout_2);
        // Self-take with the coupon kept: 11 - 3 = 8.
        Wait.until(() -> text(R.id.goods_cart_fee_info).equals("应付金额 8元"));
        submit(OrderFinishActivity.class);
        // The server's total for this fresh user's only order is 8, so the coupon went in with the
        // order.
        assertEquals("8", OrderSteps.asUser("queryorder", "").getJSONArray("orderList").getJSONObject(0)
                .getString("totalprice"));
    }

    @Test
    public void cashDeliveryWithANoteOpensTheSuccessPage() throws Exception {
        order("科技园南区2栋 301", null);
        OrderSteps.clockAt(14, 20);
        // Day 1 and slot 9 give tomorrow 09:00~10:00, as asserted below.
        pickTime(1, 9);
        assertEquals("明天\t\t09:00~10:00", text(R.id.order_sure_delivery_time));
        ((TextView) nos.findViewById(R.id.order_sure_note)).setText("放门口");
        // Cash with delivery leads to the success page, whose intent carries the new order id.
        Intent success = submit(OrderSuccessActivity.class);
        String id = success.getStringExtra("orderId");
        JSONObject order = OrderSteps.asUser("queryorder", "orderid=" + id).getJSONArray("orderList").getJSONObject(0);
        // Compares the charge type, delivery type and note as the server stored them; the note
        // field is compared in its URL-encoded form.
        assertEquals("1 1 %E6%94%BE%E9%97%A8%E5%8F%A3", order.getString("chargetype") + " "
                + order.getString("deliverytype") + " " + order.getString("message"));
        OrderSuccessActivity page = steps.open(OrderSuccessActivity.class, success);
        assertEquals("明天\t\t09:00~10:00", ((TextView) page.findViewById(R.id.order_success_delivery_time)).getText());
        page.findViewById(R.id.continue_shopping).performClick();
        assertEquals("HomeActivity", OrderSteps.nextName());
        // A new success page from the same intent tests the order-info button, which must open the
        // detail for the same order id.
        steps.open(OrderSuccessActivity.class, success).findViewById(R.id.look_order_info).performClick();
        assertEquals(id, steps.openNext(OrderDetailActivity.class).getIntent().getStringExtra("orderId"));
    }

    @Test
    public void cashSelfTakeAfterACountChangeOpensThePickupCodeWithItsQrImage() throws Exception {
        order(null, null);
        // Self-take is chosen first, so the total below carries no delivery charge.
        tap(R.id.delivery_way_layout_2);
        View cart = tap(R.id.order_sure_cart_layout);
        ListView rows = cart.findViewById(R.id.cart_goods_list);
        // Row 0 is the crisps, and one more gives 2 × 6.5 + 3 × 1.5 = 17.5.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.window_goods_num_add).performClick();
        cart.findViewById(R.id.popup_window_confirm_btn).performClick();
        Wait.until(() -> text(R.id.goods_cart_fee_info).equals("应付金额 17.5元"));
        // Cash self-take leads to the pickup-code page.
        OrderFinishActivity page = steps.open(OrderFinishActivity.class, submit(OrderFinishActivity.class));
        String code = OrderSteps.asUser("queryorder", "").getJSONArray("orderList").getJSONObject(0)
                .getString("pickupgoodscode");
        assertEquals(code, ((TextView) page.findViewById(R.id.order_take_goods_code)).getText());
        ImageView qr = page.findViewById(R.id.order_qrcode);
        Wait.until(() -> qr.getDrawable() != null);
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // Copies the drawn bitmap's pixels so ZXing can decode the QR image from them.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        // The QR content is JSON whose takegoodscode must equal the code the server holds.
        assertEquals(code, new JSONObject(content).getString("takegoodscode"));
        page.findViewById(R.id.common_return_icon).performClick();
        assertEquals("HomeActivity", OrderSteps.nextName());
    }

    @Test
    public void thePickupCodePageDrawsItsQrImageWithoutExternalStorage() throws Exception {
        // With external storage unmounted, the page must still produce the QR drawable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        OrderFinishActivity page = steps.open(OrderFinishActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OrderFinishActivity.class).putExtra("takeGoodsCode", "123456"));
        ImageView qr = page.findViewById(R.id.order_qrcode);
        Wait.until(() -> qr.getDrawable() != null);
    }

    @Test
    public void aRechargeTheServerRefusesClosesTheLoadingDialogWithItsReason() throws Exception {
        OrderFixture.freshUser();
        Order order = new Order();
        // An order of one S1003-3 with charge type 3, as a self-take, with no coupon.
        order.setOrderId(OrderFixture.order("S1001-3*1", "3", true, ""));
        // Cancelling the order makes the later recharge a request the server refuses.
        OrderFixture.call("modifyorderstatus", "operatetype=2&orderid=" + order.getOrderId());
        MyOrderActivity page = steps.open(MyOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MyOrderActivity.class).putExtra("order", order).putExtra("chargeInfo", ""));
        View recharge = page.findViewById(R.id.order_wait_recharge);
        Wait.until(() -> recharge.getVisibility() == View.VISIBLE);
        recharge.performClick();
        // The toast carries the server's refusal reason.
        Wait.until(() -> "订单状态错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Runs pending main-thread work so the loading dialog's removal completes before the
        // fragment lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, page.getSupportFragmentManager().findFragmentByTag("fragment_name"));
    }

    @Test
    public void weChatRefusedAlipayUnpaidShowsTheFailureAndPayingAgainTakesANewCharge() throws Exception {
        order(null, null);
        tap(R.id.delivery_way_layout_2);
        // Self-take, then WeChat as the payment way.
        pick(R.id.order_sure_pay_layout, R.id.weixin_pay_layout);
        assertEquals("微信付款", text(R.id.order_sure_delivery_pay));
        tap(R.id.goods_cart_sure_order);
        // WeChat is refused by a toast and the screen stays open.
        assertEquals("暂不支持微信支付，请选择其他支付方式！", ShadowToast.getTextOfLatestToast());
        pick(R.id.order_sure_pay_layout, R.id.zhifubao_pay_layout);
        assertEquals("支付宝付款", text(R.id.order_sure_delivery_pay));
        // The Alipay submit opens the order page; PayTask still answers unpaid here, so that page
        // shows the failure.
        Intent start = submit(MyOrderActivity.class);
        MyOrderActivity page = steps.open(MyOrderActivity.class, start);
        TextView status = page.findViewById(R.id.order_wait_pay_status);
        Wait.until(() -> status.getText().toString().equals("抱歉！订单支付失败"));
        // From here PayTask answers paid, so the recharge below succeeds and finishes the page.
        PayTask.answerPaidForTest(true);
        page.findViewById(R.id.order_wait_recharge).performClick();
        Wait.until(page::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        Intent finish = OrderSteps.next();
        // The pickup-code page is started with the order's own pickup code.
        assertEquals(((Order) start.getParcelableExtra("order")).getPickupGoodsCode() + " .activity.OrderFinishActivity",
                finish.getStringExtra("takeGoodsCode") + " " + finish.getComponent().getShortClassName());
    }
}
