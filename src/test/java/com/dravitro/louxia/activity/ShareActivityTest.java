/*
 * Tests the share screen of user 13800138000. Each test logs in, opens ShareActivity with the
 * intent the mine tab's share row sends, and waits for the invite code. The tests cover copying
 * the code with a long press, the WeChat share sheet when WeChat is absent, and the two links to
 * other screens. The controller is kept so close() can take the screen down through pause, stop
 * and destroy.
 */
package com.dravitro.louxia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravitro.louxia.Login;
import com.dravitro.louxia.R;
import com.dravitro.louxia.ServerTestRunner;
import com.dravitro.louxia.Wait;
import com.dravitro.louxia.http.RequestUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(ServerTestRunner.class)
public class ShareActivityTest {
    private ActivityController<ShareActivity> screen;
    private ShareActivity share;
    private TextView code;

    /** 13800138000 (invite code LX8888 in the server's data) opens the share screen from the mine tab. */
    @Before
    public void open() throws Exception {
        Login.as("13800138000", "123456");
        // StandInCalls.openFromMineTab builds the intent the mine tab's share row would send.
        screen = Robolectric.buildActivity(ShareActivity.class, StandInCalls.openFromMineTab(R.id.mine_share_layout)).setup();
        share = screen.get();
        code = share.findViewById(R.id.share_advid_text);
        // The invite code comes from the server, so every test starts only once it is shown.
        Wait.until(() -> code.getText().toString().equals("LX8888"));
    }

    @After
    public void close() {
        screen.pause().stop().destroy();
    }

    private Intent next() {
        // Robolectric records started activities on the application, so this reads the next one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void longPressCopiesTheInviteCode() {
        code.performLongClick();
        ClipboardManager clipboard = share.getSystemService(ClipboardManager.class);
        assertEquals("LX8888", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("激活码已复制到您的剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesToWeChatFriendsAndMomentsWhereWeChatIsNotInstalled() throws Exception {
        for (int row : new int[] {R.id.share_weixin_friends_layout, R.id.share_friends_circle_layout}) {
            // Clears earlier toasts so each row's message is checked by itself.
            ShadowToast.reset();
            share.findViewById(R.id.share_button_icon).performClick();
            // The sheet the share icon opened is the latest popup window of the application.
            PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            sheet.getContentView().findViewById(row).performClick();
            Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("检测到您尚未安装微信，无法分享！", ShadowToast.getTextOfLatestToast());
            assertFalse(sheet.isShowing());
            // After the sheet closes the window's alpha must be exactly 1.
            assertEquals(1f, share.getWindow().getAttributes().alpha, 0f);
        }
    }

    @Test
    public void rulesIconOpensTheShareRulesPage() {
        share.findViewById(R.id.common_header_right_icon).performClick();
        Intent rules = next();
        assertEquals(UseRuleActivity.class.getName(), rules.getComponent().getClassName());
        // The rules page receives the share rules address as its H5Url extra.
        assertEquals(RequestUrl.SHARERULE, rules.getStringExtra("H5Url"));
    }

    @Test
    public void inviteRecordLinkOpensTheRecords() {
        share.findViewById(R.id.look_my_invite_record).performClick();
        assertEquals(ShareRecordActivity.class.getName(), next().getComponent().getClassName());
    }
}
