/*
 * Checks the message list screen opened from the mine tab. A fresh user places one pickup order,
 * and the list then shows three rows, each with a title, a content and a time. Tapping the order's
 * row opens MessageInfoActivity with that order's id and type "1". The screen is set up and torn
 * down inside the test.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(ServerTestRunner.class)
public class MessageManageActivityTest {

    @Test
    public void listsOrderSystemAndPromotionMessagesWithTimeAndOpensOne() throws Exception {
        String phone = StandInCalls.freshPhone();
        String orderId = StandInCalls.pickupOrder(StandInCalls.register(phone, null), 1, null);
        Login.as(phone, "123456");
        ActivityController<MessageManageActivity> screen = Robolectric.buildActivity(MessageManageActivity.class,
                StandInCalls.openFromMineTab(R.id.mine_message_layout)).setup();
        ListView list = screen.get().findViewById(R.id.message_manage_list);
        // The test waits for exactly three rows: the order message plus one promotion and one
        // system message.
        Wait.until(() -> list.getAdapter().getCount() == 3);

        // Newest first: the order's message of today, then the promotion and system messages of 2024.
        View order = row(list, 0);
        assertEquals(orderId, text(order, R.id.message_title));
        assertTrue(text(order, R.id.message_content).startsWith("您的订单" + orderId + "已提交"));
        // A message from today shows only its time as HH:mm, while older ones show the date as
        // yyyy-MM-dd, as the promotion row shows.
        assertTrue(text(order, R.id.message_time).matches("\\d\\d:\\d\\d"));
        View promotion = row(list, 1);
        assertEquals("推广消息", text(promotion, R.id.message_title));
        assertEquals("2024-05-02", text(promotion, R.id.message_time));
        assertEquals("系统消息", text(row(list, 2), R.id.message_title));

        // performItemClick, with the row view, position 0 and id 0, calls the list's item click
        // listener directly.
        list.performItemClick(order, 0, 0);
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(orderId, info.getStringExtra("orderId"));
        assertEquals("1", info.getStringExtra("messageType"));
        screen.pause().stop().destroy();
    }
}
