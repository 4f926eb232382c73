/*
 * Test helpers for the account screens, used as static calls. open() builds an activity through
 * Robolectric, runs it through setup and records its controller in OPEN. pause(), resume() and the
 * JUnit rule's after() all use those records, so pause() and resume() only work on activities
 * opened with open(). type() also moves focus to the field, because the screens act on the focused
 * view. after() closes every recorded screen and resets HomeActivity.currIndex, so no state
 * reaches the next test.
 */
package com.dravitro.louxia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.widget.*;
import com.dravitro.louxia.*;
import java.util.*;
import org.junit.rules.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import stubserver.*;

/** Steps of the account tests, as a user takes them; as a rule it closes the screens a test opened. */
public final class Screens extends ExternalResource {
    /**
     * Static and in opening order, so the static helpers can record screens and after() closes
     * them in the order they were opened.
     */
    private static final Map<Activity, ActivityController<?>> OPEN = new LinkedHashMap<>();
    /**
     * Seeded from nanoTime so that freshPhone numbers differ between runs; the % 90_000_000 keeps
     * the value within the eight digits of %08d.
     */
    private static int next = (int) (System.nanoTime() % 90_000_000);

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        OPEN.put(c.get(), c);
        return c.get();
    }

    public static HomeActivity mineTab() {
        // currIndex is static and is read when home is created, so setting it to 2 first opens
        // home on the mine tab; after() resets it to 0.
        HomeActivity.currIndex = 2;
        return open(HomeActivity.class, null);
    }

    /**
     * OPEN.get returns null for a screen not opened by open(), so these would throw
     * NullPointerException.
     */
    public static void pause(Activity a) { OPEN.get(a).pause(); }
    public static void resume(Activity a) { OPEN.get(a).resume(); }

    @Override
    protected void after() {
        for (ActivityController<?> c : OPEN.values()) c.close();
        OPEN.clear();
        HomeActivity.currIndex = 0;
    }

    /**
     * For example, next = 12345 gives "13700012345".
     */
    public static String freshPhone() { return "137" + String.format("%08d", next++); }

    /** The field typed into has the focus (the user tapped it). */
    public static void type(Activity a, int field, String text) {
        EditText edit = a.findViewById(field);
        edit.setText(text);
        shadowOf(a).setCurrentFocus(edit);
    }

    public static void click(Activity a, int id) { a.findViewById(id).performClick(); }
    public static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    public static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }
    /**
     * Drops the first ten characters of the short class name.
     */
    public static String nextScreen(Activity a) { return next(a).getComponent().getShortClassName().substring(10); }
    public static String toast() { return ShadowToast.getTextOfLatestToast(); }
    public static void waitToast(String text) throws Exception { Wait.until(() -> text.equals(toast())); }

    /** A new user, registered with the SMS code the server sent, is logged in. */
    public static void register(String phone, String password) throws Exception {
        RegisterActivity reg = open(RegisterActivity.class, null);
        type(reg, R.id.user_phone, phone);
        type(reg, R.id.user_password, password);
        click(reg, R.id.user_get_code);
        // The code only exists once the send request has reached the server, so this waits for it
        // before typing.
        Wait.until(() -> StubServer.smsCode(phone) != null);
        type(reg, R.id.user_validate_code, StubServer.smsCode(phone));
        click(reg, R.id.user_register);
        // The screen finishes only after a successful registration.
        Wait.until(reg::isFinishing);
    }
}
