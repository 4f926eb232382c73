/*
 * Holds the shared steps of the home and location tests. start() builds and sets up an activity
 * with Robolectric and records its controller in a static list. closeAll() tears down every
 * recorded screen and must run after each test, or screens from one test would stay alive into the
 * next. The remaining helpers check the next started activity, tap views, pick adapter rows, press
 * the latest dialog's buttons and read view texts.
 */
package com.dravitro.louxia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import com.dravitro.louxia.*;
import com.dravitro.louxia.bean.Goods;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

/** Steps of the home and location tests. */
final class HomeSteps {
    /**
     * The list is static, so it collects every screen started through start() until closeAll
     * clears it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c;
    }

    /** Ends the screens the test started (none stays registered for events); answers on their way arrive now. */
    static void closeAll() throws Exception {
        // Each screen is torn down in lifecycle order: pause, then stop, then destroy.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        started.clear();
        Wait.idle(300);
    }

    /** The home screen with its shop, hot goods and types loaded. */
    static ActivityController<HomeActivity> openHome() throws Exception {
        HomeActivity.currIndex = 0;
        ActivityController<HomeActivity> c = start(HomeActivity.class, null);
        GridView hot = c.get().findViewById(R.id.goods_hotsale_gridview);
        Wait.until(() -> hot.getCount() == 6 && ((Goods) hot.getItemAtPosition(0)).getName() != null
                && !text(c.get(), R.id.home_shop_name).isEmpty());
        return c;
    }

    static Intent next(Activity from, Class<?> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity can be checked only once. If nothing was started it returns null, and the
        // getComponent call fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T openNext(Activity from, Class<T> type) {
        // The next screen is started with the exact intent the first screen sent, so its extras
        // reach it.
        return start(type, next(from, type)).get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void pick(Activity a, int list, int row) {
        shadowOf((AdapterView<?>) a.findViewById(list)).performItemClick(row);
    }

    static void dialogButton(int id) {
        // This acts only on the latest dialog, so it must be called right after the intended
        // dialog appears.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
