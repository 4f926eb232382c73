/*
 * Checks the invite record screen. A fresh user registers without an invite code and fetches their
 * invite code, and a second user registers with that code. After logging in as the first user, the
 * record list must show one masked entry dated today, and the count must show 1.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.activity.StandInCalls.row;
import static com.dravitro.louxia.activity.StandInCalls.text;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dravitro.louxia.Login;
import com.dravitro.louxia.R;
import com.dravitro.louxia.ServerTestRunner;
import com.dravitro.louxia.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(ServerTestRunner.class)
public class ShareRecordActivityTest {

    @Test
    public void listsTheUsersWhoRegisteredWithMyInviteCodeWithTheirCount() throws Exception {
        String phone = StandInCalls.freshPhone(), friend = "13713713713"; // its masked run repeats
        // The first user registers with no invite code; their own code is then read from
        // querypromoid.
        String advid = StandInCalls.call("querypromoid", StandInCalls.register(phone, null)).getString("advid");
        StandInCalls.register(friend, advid);
        Login.as(phone, "123456");
        // The share screen starts it without extras.
        ActivityController<ShareRecordActivity> screen = Robolectric.buildActivity(ShareRecordActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.share_record_list);
        // The list fills from the server, so the test waits for its one row.
        Wait.until(() -> list.getAdapter().getCount() == 1);
        // The count view is found through the decor view of the window.
        assertEquals("1", text(screen.get().getWindow().getDecorView(), R.id.share_record_count));
        assertEquals("137*****713", text(row(list, 0), R.id.share_record_phone));
        // The record carries today's date, since the friend registered during this test.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row(list, 0), R.id.share_record_time));
        // Takes the screen through pause, stop and destroy so it doesn't outlive the test.
        screen.pause().stop().destroy();
    }
}
