/*
 * Tests the order detail screen on orders built through OrderFixture. Each test opens the screen
 * with an order id and waits until its id and store name have loaded. It then reads texts and
 * button visibility, or taps buttons and inspects the next started intent. Only one detail
 * controller lives at a time, because open() and the @After method destroy the previous one.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.activity.OrderFixture.*;
import static com.dravitro.louxia.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.dravitro.louxia.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(ServerTestRunner.class)
public class OrderDetailActivityTest {
    /**
     * Controller of the current detail screen, or null when none is open.
     */
    private ActivityController<OrderDetailActivity> detail;
    /**
     * Decor view of the current detail screen; texts() and the waits read from it.
     */
    private View v;

    @After
    public void close() {
        // Tears the screen down in lifecycle order before the field is cleared.
        if (detail != null) detail.pause().stop().destroy();
        detail = null;
    }

    /** The detail started with an order id (as messages and the success screen start it), once shown. */
    private View open(Intent intent) throws Exception {
        // Destroys any earlier screen first, so open can be called in a loop.
        close();
        detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
        v = detail.get().getWindow().getDecorView();
        // The order has loaded once the id field ends with the order id and the store name runs
        // past its five-character label.
        Wait.until(() -> text(v, order_details_id).endsWith(intent.getStringExtra("orderId")) && text(v, order_details_store_name).length() > 5);
        return v;
    }

    private View open(String orderId) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", orderId));
    }

    /** Texts of these views joined by "|" (a hidden one reads "-"). */
    private String texts(int... ids) {
        String s = "";
        for (int id : ids) s += "|" + (v.findViewById(id).isShown() ? text(v, id) : "-");
        // Drops the leading separator; at least one id must be given, since an empty string has no
        // first character to drop.
        return s.substring(1);
    }

    @Test
    public void successScreenOpensTheOrderWithStatusShopFeesCodeAndGoods() throws Exception {
        freshUser();
        call("exchangecoupon", "exchangekey=SZ3");
        // Charge type 3 with delivery, using the first coupon the user holds.
        String id = order("S1003-3*4|S1003-8*1", "3", false, call("querycoupon", "").getJSONArray("couponlist").getJSONObject(0).getString("usercouponid"));
        // The success screen's order-info button starts the detail with this id.
        Robolectric.buildActivity(OrderSuccessActivity.class, new Intent().putExtra("orderId", id)).setup().get()
                .findViewById(look_order_info).performClick();
        open(next());
        // Order time and take-goods code are read back from the server, because the server sets
        // them.
        assertEquals("待付款|供货店铺：华润万家(深大店)|科技园南区1栋|下单时间：" + field(id, "ordertime") + "|收货码|" + field(id, "takegoodscode"),
                texts(order_detail_status_text, order_details_store_name, order_details_receive_address, order_details_time,
                order_detail_code_name, order_take_goods_code));
        // 4 x 3.5 + 1.8 (under 50: delivery paid) - coupon 3
        assertEquals("15.8元|8.0元|-|-3.0元|支付宝付款|总价：20.8元|2件商品", texts(order_detail_goods_price, order_detail_delivery_fee,
                order_detail_preferential, order_detail_coupon, order_fee_payway, order_details_total_price,
                order_details_store_goods_num));
        // Expanding the store shows the goods list, which loads names and images later; the wait
        // covers both rows.
        v.findViewById(order_detail_store_expand_layout).performClick();
        ListView goods = v.findViewById(order_details_goods_list);
        Wait.until(() -> goods.getChildCount() == 2 && !text(goods.getChildAt(1), order_sure_goods_name).isEmpty()
                && ((ImageView) goods.getChildAt(1).findViewById(order_sure_goods_image)).getDrawable() != null);
        View second = goods.getChildAt(1);
        // The second row is S1003-8 at 1.8 with count 1; the first row's count shows the four of
        // S1003-3.
        assertEquals("怡宝纯净水 1.8元 数量：1 数量：4", text(second, order_sure_goods_name) + " " + text(second, order_sure_goods_price)
                + " " + text(second, order_sure_goods_num) + " " + text(goods.getChildAt(0), order_sure_goods_num));
    }

    @Test
    public void theStatusDecidesTextAndButtons() throws Exception {
        freshUser();
        // Parallel arrays: each expected value is the status text, then one digit per button
        // below, 1 when that button is shown.
        String[] states = {"cash", "online", "pickup", "sent", "received", "commented", "cancelled"};
        String[] expected = {"待收货 01000", "待付款 00100", "待自提 01000", "待收货 11000", "待评价 00010", "订单完成 00001", "订单取消 00001"};
        for (int i = 0; i < states.length; i++) {
            String seen = text(open(orderIn(states[i])), order_detail_status_text) + " ";
            // Button order: contact courier, cancel, pay, comment, continue shopping.
            for (int b : new int[] {order_contact_marki, order_cancel, order_wait_pay, order_wait_comment, order_finish_continue}) {
                seen += v.findViewById(b).isShown() ? "1" : "0";
            }
            assertEquals(expected[i], seen);
        }
    }

    @Test
    public void thePickupCodeShowsAsAQrCodeInAPopup() throws Exception {
        freshUser();
        // A pickup order shows its take-goods code row, and tapping that row opens the QR popup.
        open(orderIn("pickup")).findViewById(order_take_goods_code_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("提货码 提货时请展示本二维码 true", text(v, order_detail_code_name) + " "
                + text(popup.getContentView(), popup_window_qrcode_text) + " " + popup.isShowing());
        Wait.until(() -> ((ImageView) popup.getContentView().findViewById(popup_window_qrcode_image)).getDrawable() != null);
    }

    @Test
    public void callingTheCourierDialsHisNumber() throws Exception {
        freshUser();
        open(orderIn("sent")).findViewById(order_contact_marki).performClick();
        // The number was given to the courier when orderIn dispatched the order.
        assertEquals(Intent.ACTION_DIAL + " tel:13700001111", screen(next()));
    }

    @Test
    public void payingAnUnpaidOrderReportsTheFailedPayment() throws Exception {
        freshUser();
        // An online order left unpaid; the payment attempt reports failure by toast.
        open(orderIn("online")).findViewById(order_wait_pay).performClick();
        Wait.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void continueShoppingOpensTheHomeTab() throws Exception {
        // Home starts on tab 1, so the assertion shows that continue shopping moved it back to tab
        // 0.
        HomeActivity.currIndex = 1;
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        freshUser();
        open(orderIn("cancelled")).findViewById(order_finish_continue).performClick();
        assertEquals("HomeActivity 0", screen(next()) + " " + ((ViewPager) home.get().findViewById(main_content_viewpager)).getCurrentItem());
        home.pause().stop().destroy();
    }
}
