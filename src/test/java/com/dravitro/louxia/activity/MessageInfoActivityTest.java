/*
 * Tests MessageInfoActivity, which open() starts with an order id and a message type in the same
 * way the message list does. Type "1" shows an order's timeline with a link to the order, and type
 * "2" shows system messages without that link. Orders are first created and moved on the server
 * through StandInCalls, OrderFixture and StubServer. The user is logged in before the screen
 * starts. The controller kept in the field is torn down after every test.
 */
package com.dravitro.louxia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dravitro.louxia.activity.StandInCalls.row;
import static com.dravitro.louxia.activity.StandInCalls.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dravitro.louxia.Login;
import com.dravitro.louxia.R;
import com.dravitro.louxia.ServerTestRunner;
import com.dravitro.louxia.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(ServerTestRunner.class)
public class MessageInfoActivityTest {
    /**
     * Every test must call open(), because close() tears this controller down.
     */
    private ActivityController<MessageInfoActivity> screen;

    /** Started as the message list starts it for a row. */
    private MessageInfoActivity open(String orderId, String messageType) {
        screen = Robolectric.buildActivity(MessageInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MessageInfoActivity.class).putExtra("orderId", orderId).putExtra("messageType", messageType)).setup();
        return screen.get();
    }

    @After
    public void close() {
        screen.pause().stop().destroy();
    }

    @Test
    public void orderMessageShowsTheOrderTimelineWithTheShopAndOpensTheOrder() throws Exception {
        // register's result is the session string that later calls take as their first query part.
        String phone = StandInCalls.freshPhone(), session = StandInCalls.register(phone, null);
        String orderId = StandInCalls.pickupOrder(session, 1, null);
        // operatetype 2 on this order produces the cancelled step that the second row checks.
        StandInCalls.call("modifyorderstatus", session + "&orderid=" + orderId + "&operatetype=2");
        Login.as(phone, "123456");

        MessageInfoActivity info = open(orderId, "1");
        ListView list = info.findViewById(R.id.message_info_list);
        // The test waits for two rows: the order being placed and its cancellation.
        Wait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("订单" + orderId, text(info.getWindow().getDecorView(), R.id.main_header_title));
        // Cash on delivery, picked up at the shop; then cancelled.
        assertEquals("您已在店铺美宜佳(海岸城店)下单，请准备现金2.8元，凭提货码到店提货。", text(row(list, 0), R.id.message_info_content));
        assertTrue(text(row(list, 1), R.id.message_info_content).startsWith("您的订单已取消"));

        info.findViewById(R.id.look_order_info_layout).performClick();
        // The application's shadow returns the activity started by the order link: the order
        // detail, opened with the same id.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orderId, detail.getStringExtra("orderId"));
    }

    @Test
    public void theOrderEntryOpensTheOrderWithoutTheOrdersAnswer() throws Exception {
        Login.as("13900139000", "654321");
        // Order id "0" has no order behind it, yet the link still opens the detail with "0"
        // without waiting for an answer about the order.
        open("0", "1").findViewById(R.id.look_order_info_layout).performClick();
        assertEquals("0", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("orderId"));
    }

    @Test
    public void aDeliveredOnlineOrderShowsEachStepInItsTimeline() throws Exception {
        OrderFixture.freshUser();
        String orderId = OrderFixture.order("S1003-3*1", "3", false, "");
        // The order goes through paid, dispatched with the courier's number, picked up, and then
        // operatetype 1. The timeline gets five rows, which are matched in that order below.
        StubServer.paid(orderId);
        StubServer.dispatch(orderId, "13700001111");
        StubServer.pickUp(orderId);
        OrderFixture.call("modifyorderstatus", "operatetype=1&orderid=" + orderId);

        MessageInfoActivity info = open(orderId, "1");
        ListView list = info.findViewById(R.id.message_info_list);
        Wait.until(() -> list.getAdapter().getCount() == 5);
        // Each row is checked with contains, because a row holds more text than its fragment, such
        // as the shop name before it.
        String[] steps = {"您已在店铺", "，已完成支付，正在为您分配配送员。", "，已分配配送员：13700001111。", "，已提货，正在为您配送。", "，已完成配送"};
        for (int i = 0; i < steps.length; i++) {
            assertTrue(text(row(list, i), R.id.message_info_content).contains(steps[i]));
        }
    }

    @Test
    public void systemMessageListsTheSystemMessagesWithoutTheOrderLink() throws Exception {
        Login.as("13900139000", "654321");
        // A system message needs no order, so the order id is empty.
        MessageInfoActivity info = open("", "2");
        ListView list = info.findViewById(R.id.message_info_list);
        Wait.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("欢迎使用楼下生活，附近小店送货上门。", text(row(list, 0), R.id.message_info_content));
        // The link is GONE, so it takes no room in the layout at all.
        assertEquals(View.GONE, info.findViewById(R.id.look_order_info_layout).getVisibility());
    }
}
