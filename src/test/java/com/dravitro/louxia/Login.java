/*
 * Fills the real login screen with the given credentials and clicks login. It then waits until the
 * screen closes and fails if the app did not record a login.
 */
package com.dravitro.louxia;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dravitro.louxia.activity.LoginActivity;
import com.dravitro.louxia.common.GlobalData;

import org.robolectric.Robolectric;

/** Logs in through the app's own login screen, as a user does (a test's precondition). */
public final class Login {

    private Login() {
    }

    public static void as(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phoneView = login.findViewById(R.id.user_phone);
        EditText passwordView = login.findViewById(R.id.user_password);
        phoneView.setText(phone);
        passwordView.setText(password);
        // The user typed into the password field, so it has the focus (Robolectric does not track it).
        shadowOf(login).setCurrentFocus(passwordView);
        login.findViewById(R.id.user_login).performClick();
        // Waits through the server's answer; if login never finishes the activity, this fails at
        // Wait's time limit.
        Wait.until(login::isFinishing);
        // The screen can close without a login, so the global flag decides the outcome.
        if (!GlobalData.isLoginFlag()) {
            throw new AssertionError("login refused for " + phone);
        }
    }
}
