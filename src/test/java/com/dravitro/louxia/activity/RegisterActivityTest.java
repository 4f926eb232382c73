/*
 * Tests registration through the real screens. One test goes from the home mine tab through login
 * to register, gets the SMS code that StubServer recorded, and registers. It then checks that the
 * login screen closes and the mine tab shows the new account. The other test feeds invalid input
 * and checks each refusal toast. The Screens rule closes every activity a test opened.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import com.dravitro.louxia.*;
import com.dravitro.louxia.common.*;
import org.junit.*;
import org.junit.runner.*;
import stubserver.*;

@RunWith(ServerTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public final Screens screens = new Screens();

    @Test
    public void registerWithTheSmsCodeAndTheTabsShowTheNewAccount() throws Exception {
        GlobalData.saveNickname("阿城"); // left by an earlier login on this phone
        HomeActivity home = mineTab();
        pause(home);
        LoginActivity login = open(LoginActivity.class, next(home));
        type(login, R.id.user_phone, "");
        click(login, R.id.login_quick_register);
        // Login starts registration for a result, so the result is later passed back by hand with
        // receiveResult.
        Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
        pause(login);

        RegisterActivity reg = open(RegisterActivity.class, toRegister);
        String phone = "18888888888"; // its masked run repeats
        type(reg, R.id.user_phone, phone);
        type(reg, R.id.user_password, "secret1");
        click(reg, R.id.user_get_code);
        // After a code is sent the button counts down and cannot be clicked.
        Wait.until(() -> text(reg, R.id.user_get_code).startsWith("已发送("));
        assertFalse(reg.findViewById(R.id.user_get_code).isClickable());

        // StubServer keeps the code it sent to each phone.
        type(reg, R.id.user_validate_code, StubServer.smsCode(phone));
        click(reg, R.id.user_register);
        Wait.until(reg::isFinishing);
        resume(login);
        shadowOf(login).receiveResult(toRegister, shadowOf(reg).getResultCode(), null);
        // Login closes itself once registration reports back.
        assertTrue(login.isFinishing());

        resume(home);
        assertEquals("188*****888", text(home, R.id.mine_phone));
        // The nickname left on the phone at 186 must not show for the new account.
        assertEquals("未设置昵称", text(home, R.id.mine_is_set_nicename));
    }

    @Test
    public void badInputIsRefused() throws Exception {
        RegisterActivity reg = open(RegisterActivity.class, null);
        // Triples of phone, password and the expected toast for tapping the get-code button.
        String[] cases = {"", "secret1", "用户名不能为空", "1380013800", "secret1", "请填写正确的手机号",
                "13712345678", "", "密码不能为空", "13712345678", "12345", "密码长度至少为6位"};
        for (int i = 0; i < cases.length; i += 3) {
            type(reg, R.id.user_phone, cases[i]);
            type(reg, R.id.user_password, cases[i + 1]);
            click(reg, R.id.user_get_code);
            assertEquals(cases[i + 2], toast());
        }
        type(reg, R.id.user_password, "secret1");
        click(reg, R.id.user_register);
        // Phone and password are valid now, so the empty code is what gets refused.
        assertEquals("验证码不能为空", toast());

        type(reg, R.id.user_phone, "13900139000"); // registered already: no code is sent
        click(reg, R.id.user_get_code);
        waitToast("用户已存在");
        // No code was recorded, which shows the server sent none.
        assertNull(StubServer.smsCode("13900139000"));
        assertTrue(reg.findViewById(R.id.user_get_code).isClickable());
    }
}
