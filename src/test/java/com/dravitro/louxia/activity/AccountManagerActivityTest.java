/*
 * Drives the account screen under Robolectric with ServerTestRunner. Each test registers its own
 * phone, opens the mine tab of HomeActivity, taps the portrait and starts AccountManagerActivity
 * from the intent that tap fired. The static Screens helpers click, type, pause and resume screens
 * and read their views, and next() hands over the last started intent, so each screen opens from
 * what the one before it asked for. Each change is then checked in several places: the account
 * screen, the resumed home tab, stored preferences and a fresh login.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.*;
import android.os.*;
import android.widget.*;
import com.dravitro.louxia.*;
import com.dravitro.louxia.common.*;
import com.dravitro.louxia.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(ServerTestRunner.class)
public class AccountManagerActivityTest {
    @Rule
    public final Screens screens = new Screens();
    /**
     * JUnit builds a new instance for every test, so each test gets its own number from freshPhone
     * and registers it exactly once, in openAccount.
     */
    private final String phone = freshPhone();
    /**
     * Set by openAccount and kept so a test can resume the paused home screen afterwards and read
     * the mine tab.
     */
    private HomeActivity home;

    /** A new user taps the portrait on the mine tab; the home screen stays paused behind. */
    private AccountManagerActivity openAccount() throws Exception {
        register(phone, "secret1");
        home = mineTab();
        click(home, R.id.mine_user_portrait_layout);
        // The home screen is paused before the next screen opens, as Android does for the screen
        // left behind; tests resume it later to read what it shows after the change.
        pause(home);
        // next(home) is the intent the portrait tap started, so the account screen gets exactly
        // the extras the home screen put in it.
        return open(AccountManagerActivity.class, next(home));
    }

    @Test
    public void changeTheNicknameTheTabsAndTheServerFollow() throws Exception {
        AccountManagerActivity account = openAccount();
        // A new user has no nickname, so the display shows the placeholder hint.
        assertEquals("取个个性昵称，只有好处", text(account, R.id.accout_nickname_display));
        click(account, R.id.mine_nickname_layout);
        pause(account);
        NickNameActivity nick = open(NickNameActivity.class, next(account));
        type(nick, R.id.mine_nickname_text, "楼下小王");
        click(nick, R.id.nickname_save_op);
        // The account screen is resumed only after the nickname screen has finished, so it
        // re-reads the saved value.
        Wait.until(nick::isFinishing);
        resume(account);
        assertEquals("楼下小王", text(account, R.id.accout_nickname_display));
        pause(account);
        resume(home);
        assertEquals("楼下小王", text(home, R.id.mine_is_set_nicename));
        // The local nickname is cleared before logging in again, so the value read afterwards can
        // only have come back from the server with the login.
        GlobalData.saveNickname("");
        Login.as(phone, "secret1");
        assertEquals("楼下小王", GlobalData.getNickname());
    }

    @Test
    public void changeTheAvatarFromTheAlbumItIsUploadedAndShown() throws Exception {
        // Set before the screen opens so the avatar code sees mounted external storage; the other
        // avatar test does the same.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountManagerActivity account = openAccount();
        click(account, R.id.mine_user_portrait_layout);
        // The portrait tap shows a popup; its album entry is clicked through the popup's own
        // content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.photo_album).performClick();
        Intent album = next(account);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());

        Uri picked = Uri.parse("file:///storage/emulated/0/DCIM/Camera/IMG_0042.png");
        pause(account);
        // The screen is paused first and resumed after the result arrives, the order Android
        // follows when a started screen returns.
        shadowOf(account).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        resume(account);
        Intent crop = next(account);
        assertEquals(picked, crop.getData());
        pause(account);
        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The crop result carries the bitmap in the "data" extra; its 100-pixel width is what
        // later identifies it on the home portrait.
        shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        resume(account);
        waitToast("上传图片成功");
        // The key is per phone. The stored name is the phone, an underscore, digits and ".png",
        // for example P_1234.png for phone P.
        String stored = PreferencesUtils.getString(account, "user_photo_" + phone);
        assertTrue(stored, stored.matches(phone + "_\\d+\\.png")); // the picked file's suffix
        pause(account);
        resume(home);
        ImageView portrait = home.findViewById(R.id.mine_user_portrait);
        assertEquals(100, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth()); // the cropped photo
    }

    /** ModifyPwdActivity: the new passwords must match, the server checks the old one. */
    @Test
    public void changeThePassword() throws Exception {
        AccountManagerActivity account = openAccount();
        click(account, R.id.mine_modify_password_layout);
        ModifyPwdActivity modify = open(ModifyPwdActivity.class, next(account));
        // Each triple is old password, second new-password entry and expected toast; the first new
        // entry is always "second2". Round one mismatches the two entries, round two gives a wrong
        // old password, and round three succeeds.
        String[] cases = {"secret1", "second3", "两次密码输入不一致", "notmine", "second2", "密码错误",
                "secret1", "second2", "修改密码成功"};
        for (int i = 0; i < cases.length; i += 3) {
            type(modify, R.id.user_old_pwd, cases[i]);
            type(modify, R.id.user_new_pwd, "second2");
            type(modify, R.id.user_new_pwd_2, cases[i + 1]);
            click(modify, R.id.user_modify_pwd);
            waitToast(cases[i + 2]);
            // Only the third round (i == 6) finishes the screen, so a failed round leaves the form
            // open for the next try.
            assertEquals(i == 6, modify.isFinishing());
        }
        // Logging in with "second2" proves the server kept the new password.
        Login.as(phone, "second2");
    }

    @Test
    public void logOutAndTheTabsFollow() throws Exception {
        AccountManagerActivity account = openAccount();
        click(account, R.id.mine_exit_layout);
        Wait.until(account::isFinishing);
        assertEquals("LoginActivity", nextScreen(account));
        assertFalse(GlobalData.isLoginFlag());
        // validateUser re-reads the stored state, and the login flag is still false afterwards.
        GlobalData.validateUser(); // a restart stays logged out
        assertFalse(GlobalData.isLoginFlag());
        pause(account);
        resume(home);
        // The resumed mine tab shows the login prompt again and hides the nickname.
        assertEquals("点击快速登录", text(home, R.id.mine_phone));
        assertFalse(home.findViewById(R.id.mine_is_set_nicename).isShown());
    }

    /** A JPEG of another suffix is saved and uploaded as jpg. */
    @Test
    public void anAlbumPictureOfAnotherSuffixIsUploadedAsJpg() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountManagerActivity account = openAccount();
        click(account, R.id.mine_user_portrait_layout);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.photo_album).performClick();
        Intent album = next(account);
        pause(account);
        // Only the picked file's suffix differs from the png test, so the ".jpg" ending checked
        // below comes from how that suffix is handled.
        shadowOf(account).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jfif")));
        resume(account);
        Intent crop = next(account);
        pause(account);
        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        resume(account);
        waitToast("上传图片成功");
        assertTrue(PreferencesUtils.getString(account, "user_photo_" + phone).endsWith(".jpg"));
    }
}
