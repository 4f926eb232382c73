/*
 * Tests LoginActivity through the Screens rule, which supplies the open, type, click, pause and
 * toast helpers used here. One test checks that an empty password and a wrong one are refused
 * without logging in. The other logs in from the mine tab and checks the stored session and the
 * tab's account display.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.activity.Screens.*;
import static org.junit.Assert.*;

import com.dravitro.louxia.*;
import com.dravitro.louxia.common.*;
import org.junit.*;
import org.junit.runner.*;

@RunWith(ServerTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final Screens screens = new Screens();

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.user_phone, "13800138000");
        // With only the phone filled, the tap is refused at once with a toast, before any server
        // call.
        click(login, R.id.user_login);
        assertEquals("用户名或密码不能为空", toast());
        type(login, R.id.user_password, "wrong1");
        click(login, R.id.user_login);
        // With a password present, the server answers, so the toast is awaited rather than read at
        // once.
        waitToast("密码错误");
        assertFalse(login.isFinishing() || GlobalData.isLoginFlag());
        // The button must be clickable again after a failed attempt so that the user can retry.
        assertTrue(login.findViewById(R.id.user_login).isClickable());
    }

    /** The mine tab opens the login screen and gets the login event while paused. */
    @Test
    public void loginStoresTheSessionAndTheTabsShowTheAccount() throws Exception {
        HomeActivity home = mineTab();
        // Home is paused before login opens, so the login event reaches it while it is in the
        // background.
        pause(home);
        LoginActivity login = open(LoginActivity.class, next(home));
        type(login, R.id.user_phone, "13800138000");
        type(login, R.id.user_password, "123456");
        click(login, R.id.user_login);
        Wait.until(login::isFinishing);
        assertEquals("登录成功", toast());
        assertEquals("13800138000", GlobalData.getLoginName());
        assertEquals("小楼", GlobalData.getNickname());
        GlobalData.saveLoginFlag(false); // a restart rebuilds the flag from the stored session
        GlobalData.validateUser();
        assertTrue(GlobalData.isLoginFlag());

        resume(home);
        // The phone is shown masked: its first three and last three digits around five asterisks.
        assertEquals("138*****000", text(home, R.id.mine_phone));
        assertEquals("小楼", text(home, R.id.mine_is_set_nicename));
    }
}
