/*
 * Tests the orders list on the tab HomeActivity shows after its cart button is clicked, using
 * orders made on the server through OrderFixture. It covers how each order state draws its row,
 * the empty tip, pull-to-refresh, and the actions from a row: detail, dial, cancel, pay and
 * comment. ordersTabWith() must run first in each test, since it creates the user and orders,
 * starts the HomeActivity that close() destroys, and sets page and list. Rows are read by visible
 * index and orders through the adapter, newest first.
 */
package com.dravitro.louxia.fragment;

import static com.dravitro.louxia.activity.OrderFixture.*;
import static com.dravitro.louxia.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.dravitro.louxia.*;
import com.dravitro.louxia.activity.*;
import com.dravitro.louxia.bean.Order;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(ServerTestRunner.class)
public class OrderNewFragmentTest {
    /**
     * Owned by the test; close() tears it down only if ordersTabWith got as far as building it.
     */
    private ActivityController<HomeActivity> home;
    private View page;
    private ListView list;

    @After
    public void close() {
        if (home != null) home.pause().stop().destroy();
    }

    /** A new user with orders in these states (OrderFixture.orderIn) on the orders tab, once shown. */
    private void ordersTabWith(String... states) throws Exception {
        // A fresh user for each test keeps orders made by earlier tests out of the list.
        freshUser();
        for (String s : states) orderIn(s);
        HomeActivity.currIndex = 0;
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(main_cart_button).performClick();
        page = home.get().orderFragment.getView();
        list = page.findViewById(order_receive_list);
        // Ready means the go-shopping tip is shown when there are no states; otherwise one drawn
        // row per order with the first row's shop name filled.
        Wait.until(() -> states.length == 0 ? page.findViewById(tip_go_layout).isShown()
                : list.getChildCount() == states.length && !text(row(0), order_shop_name).isEmpty());
    }

    private View row(int i) {
        return list.getChildAt(i);
    }

    private Order item(int i) {
        return (Order) list.getAdapter().getItem(i);
    }

    /** A row's status flag and its contact, cancel, pay, comment buttons (1 = shown). */
    private String state(int i) {
        // Starts with the resource entry name of the flag drawable and then appends 1 or 0 for the
        // contact, cancel, pay and comment buttons; a flag of op_wait_receive_logo with only
        // cancel shown gives op_wait_receive_logo0100.
        String s = page.getResources().getResourceEntryName(shadowOf(((ImageView) row(i).findViewById(order_status_flag)).getDrawable()).getCreatedFromResId());
        for (int id : new int[] {order_contact_marki, order_cancel, order_wait_pay, order_wait_comment}) {
            s += row(i).findViewById(id).isShown() ? 1 : 0;
        }
        return s;
    }

    private void clickAndConfirm(View button) {
        button.performClick();
        // Presses the sure button of the latest dialog, so the click must have opened a
        // confirmation.
        ShadowDialog.getLatestDialog().findViewById(dialog_sure_btn).performClick();
    }

    @Test
    public void ordersTabListsEachOrderWithShopTotalStatusAndButtons() throws Exception {
        ordersTabWith("commented", "cancelled", "received", "sent", "pickup", "online", "cash"); // listed newest first
        assertEquals("华润万家(深大店) 总价：11.5元 送货时间：01-01 10:00~11:00 店内自取", text(row(0), order_shop_name) + " " // 3.5 + 8.0 delivery
                + text(row(0), order_total_price) + " " + text(row(0), list_store_delivery) + " " + text(row(2), list_store_delivery));
        // The shown order time must equal the ordertime field OrderFixture.field reads for the
        // same order id.
        assertEquals(field(item(0).getOrderId(), "ordertime"), text(row(0), order_make_time));
        String[] expected = {"op_wait_receive_logo0100", "order_wait_pay_logo0010", "op_wait_receive_logo0100", // online: no cancel in 24 h
                "op_wait_receive_logo1100", "order_wait_comment_logo0001", "op_cancel_logo0000", "op_finish_logo0000"};
        // Index i of expected is row i, newest first: cash, online, pickup, sent, received,
        // cancelled, commented.
        for (int i = 0; i < 7; i++) assertEquals(expected[i], state(i));
    }

    @Test
    public void noOrdersShowsGoShoppingWhichOpensTheHomeTab() throws Exception {
        ordersTabWith();
        page.findViewById(tip_go_buy).performClick();
        // Go shopping switches the pager to page 0 instead of starting a screen.
        assertEquals(0, ((ViewPager) home.get().findViewById(main_content_viewpager)).getCurrentItem());
    }

    /** Pulls the list down; answers whether the pull's "refreshing" line is still shown once answered. */
    private boolean pull() throws Exception {
        ViewGroup pull = page.findViewById(pull_refresh_scrollview);
        // A down at y 10, a move to 400 and an up at 400, all at x 50, make a 390-pixel pull.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
        }
        Wait.idle(500);
        // The pull view's first child is taken as the refreshing line.
        return pull.getChildAt(0).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pullingDownReloadsTheList() throws Exception {
        ordersTabWith("cash");
        // This order is made after the tab loaded, so only a reload can list it, and newest first
        // puts it at index 0.
        String id = orderIn("online");
        pull();
        Wait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals(id, item(0).getOrderId());
    }

    @Test
    public void aPullThatFindsNoOrdersEnds() throws Exception {
        ordersTabWith("cash");
        // With another account the reload finds no orders, and the refreshing line must still
        // close.
        freshUser(); // another account, without orders
        assertEquals(false, pull());
    }

    @Test
    public void tappingAnOrderOpensItsDetailWhereACancelShowsInTheListOnReturn() throws Exception {
        ordersTabWith("cash");
        list.performItemClick(row(0), 0, 0);
        // The lifecycle is played by hand: home pauses, the detail is built from the intent the
        // item click started, and after the cancel finishes the detail, home resumes before the
        // detail stops.
        home.pause();
        ActivityController<OrderDetailActivity> detail = Robolectric.buildActivity(OrderDetailActivity.class, next()).setup();
        View v = detail.get().getWindow().getDecorView();
        assertEquals("供货店铺：华润万家(深大店)", text(v, order_details_store_name));
        clickAndConfirm(v.findViewById(order_cancel));
        Wait.until(detail.get()::isFinishing);
        detail.pause();
        home.resume();
        detail.stop().destroy();
        // Home's resume must reload the list, since the cancel happened on another screen; the row
        // then shows status D with the cancelled flag.
        Wait.until(() -> "D".equals(item(0).getStatus()));
        assertEquals("op_cancel_logo0000", state(0));
    }

    @Test
    public void callingTheCourierDialsHisNumber() throws Exception {
        ordersTabWith("sent");
        row(0).findViewById(order_contact_marki).performClick();
        // screen() turns the dial intent into its action and data, so this asserts the number
        // dialled for a sent order.
        assertEquals(Intent.ACTION_DIAL + " tel:13700001111", screen(next()));
    }

    @Test
    public void cancellingAsksFirstThenCancelsAndReloads() throws Exception {
        ordersTabWith("cash");
        clickAndConfirm(row(0).findViewById(order_cancel));
        // Waits for the reload after the cancel, then checks both the toast and the row's new
        // state.
        Wait.until(() -> "D".equals(item(0).getStatus()));
        assertEquals("取消订单成功！ op_cancel_logo0000", ShadowToast.getTextOfLatestToast() + " " + state(0));
    }

    @Test
    public void payingAnUnpaidOnlineOrderReportsTheFailedPayment() throws Exception {
        ordersTabWith("online");
        row(0).findViewById(order_wait_pay).performClick();
        // The failure toast comes after a reply, so it is waited for rather than read at once.
        Wait.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void commentingAReceivedOrderOpensTheCommentScreen() throws Exception {
        ordersTabWith("received");
        row(0).findViewById(order_wait_comment).performClick();
        Intent comment = next();
        // The comment screen gets the row's Order as its order extra, so the two order ids must
        // match.
        assertEquals("CommentActivity " + item(0).getOrderId(), screen(comment) + " " + ((Order) comment.getParcelableExtra("order")).getOrderId());
    }
}
