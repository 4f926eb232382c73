/*
 * Walks password recovery end to end. The forgotten-password link on LoginActivity opens
 * BackPwdActivity, which requests an SMS code, checks the typed code and starts ResetPwdActivity.
 * StubServer.smsCode reads the code the server issued, so the test can type the real one. When the
 * reset screen finishes, its result is fed back to BackPwdActivity, which then finishes too, and
 * logging in with the new password proves the change.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import com.dravitro.louxia.*;
import org.junit.*;
import org.junit.runner.*;
import stubserver.*;

@RunWith(ServerTestRunner.class)
public class BackPwdActivityTest {
    @Rule
    public final Screens screens = new Screens();

    @Test
    public void recoverWithTheSmsCodeSetANewPasswordAndLogInWithIt() throws Exception {
        String phone = freshPhone(), unknown = freshPhone();
        register(phone, "oldpass");
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.user_phone, "");
        click(login, R.id.login_forget_pwd);
        BackPwdActivity back = open(BackPwdActivity.class, next(login));
        type(back, R.id.user_phone, unknown);
        click(back, R.id.user_get_code);
        waitToast("用户不存在");
        // An unknown number gets an error toast and no code is ever issued for it.
        assertNull(StubServer.smsCode(unknown));
        type(back, R.id.user_phone, phone);
        click(back, R.id.user_get_code);
        // The code is issued asynchronously; without this wait the line below could read null.
        Wait.until(() -> StubServer.smsCode(phone) != null);
        // Pairs of typed code and expected toast: empty, wrong, then the real code.
        String[] codes = {"", "验证码不能为空", "12345x", "验证码错误", StubServer.smsCode(phone), "验证码正确"};
        for (int i = 0; i < codes.length; i += 2) {
            type(back, R.id.user_validate_code, codes[i]);
            click(back, R.id.user_back_pwd_next);
            waitToast(codes[i + 1]);
        }
        // Kept, because the reset screen's result is delivered against this same intent.
        Intent toReset = next(back);

        ResetPwdActivity reset = open(ResetPwdActivity.class, toReset);
        // Triples of the two entries and the toast: a mismatch, then a four-character password
        // that is too short, then a match.
        String[] pwds = {"newpass1", "newpass2", "两次密码输入不一致", "new1", "new1", "密码长度至少为6位",
                "newpass1", "newpass1", "密码找回成功"};
        for (int i = 0; i < pwds.length; i += 3) {
            type(reset, R.id.user_new_pwd, pwds[i]);
            type(reset, R.id.user_new_pwd_2, pwds[i + 1]);
            click(reset, R.id.user_reset_pwd);
            waitToast(pwds[i + 2]);
        }
        assertTrue(reset.isFinishing());
        // The reset screen returns RESULT_OK to the recovery screen, which finishes in response.
        shadowOf(back).receiveResult(toReset, Activity.RESULT_OK, null);
        assertTrue(back.isFinishing());
        Login.as(phone, "newpass1");
    }
}
