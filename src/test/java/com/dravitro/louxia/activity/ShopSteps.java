/*
 * A JUnit rule that plays a user's path through the app under Robolectric. home() resets shared
 * static state and launches HomeActivity. Each later step clicks something, and follow() then
 * opens the intent the app started last. open() keeps a back stack of ActivityControllers like the
 * platform's: it destroys finished screens, unwinds to a matching screen for
 * FLAG_ACTIVITY_CLEAR_TOP, and otherwise pauses and stops the resumed screen before setting up a
 * new one. after() drains pending replies and destroys every screen left.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.R.id.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.dravitro.louxia.Wait;
import com.dravitro.louxia.bean.*;
import com.dravitro.louxia.common.*;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;

/** The shop tests' steps; screens are kept on a back stack as the platform keeps them. */
public final class ShopSteps extends ExternalResource {
    /**
     * The head of the deque (peek, push, pop) is the newest screen; controllers are destroyed only
     * through pop().
     */
    private final ArrayDeque<ActivityController<?>> stack = new ArrayDeque<>();
    /**
     * The controller now resumed, or null once it has been popped; pop() uses it to decide whether
     * pause and stop are still due before destroy.
     */
    private ActivityController<?> resumed;

    /** Home of a freshly started app (empty cart and caches) showing its shop, S1001. */
    public Activity home() throws Exception {
        // Static state survives between tests in one JVM, so the selected tab, the cart and both
        // helpers' caches are reset before every launch.
        HomeActivity.currIndex = 0;
        GlobalCart.getCart().clear();
        for (Class<?> c : new Class<?>[] {ShopDataHelper.class, GoodsDataHelper.class}) {
            // Takes the first declared field of each helper and casts it to its static Map cache,
            // so reordering those fields would break this reset.
            Field f = c.getDeclaredFields()[0];
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        }
        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // Home counts as ready only when shop S1001 is cached and finished, so callers never tap
        // before the shop has loaded.
        Wait.until(() -> ShopDataHelper.get("S1001") != null && ShopDataHelper.get("S1001").isFinish());
        return home;
    }

    /** S1001's menu, opened from the goods type at {@code position} of the home grid. */
    public GoodsListActivity menu(int position) throws Exception {
        tap(home().findViewById(goods_type_gridview), position);
        return loaded(follow());
    }

    /** The global search of {@code keyword}, typed and searched once suggestions show. */
    public Activity search(String keyword) throws Exception {
        click(home(), main_search);
        Activity search = follow();
        shadowOf(search).setCurrentFocus(search.findViewById(common_search_content));
        ((TextView) search.findViewById(common_search_content)).setText(keyword);
        Wait.until(() -> ((ListView) search.findViewById(search_advance)).getCount() > 0);
        click(search, common_search_sure);
        Wait.until(() -> search.findViewById(fragment_search_store_list_layout) != null);
        return search;
    }

    /**
     * Runs search(keyword), waits until the first shop row has finished loading, taps it and
     * returns the screen that the tap started.
     */
    public Activity searchedShop(String keyword) throws Exception {
        ListView shops = search(keyword).findViewById(fragment_search_store_list_layout);
        Wait.until(() -> shops.getCount() > 0 && ((Shop) shops.getItemAtPosition(0)).isFinish());
        tap(shops, 0);
        return follow();
    }

    public static GoodsListActivity loaded(Activity menu) throws Exception {
        // Polls until the menu's goods list has rows and every goods is finished with a sale count
        // above zero; with zero rows done stays false, so an empty menu never passes.
        Wait.until(() -> {
            ListView list = goods(menu);
            boolean done = list != null && list.getCount() > 0;
            for (int i = 0; done && i < list.getCount(); i++) {
                Goods g = (Goods) list.getItemAtPosition(i);
                done = g.isFinish() && g.getSaleNum() > 0;
            }
            return done;
        });
        return (GoodsListActivity) menu;
    }

    public static ListView goods(Activity menu) {
        return menu.findViewById(fragment_goods_list_layout);
    }

    public static View row(AdapterView<?> list, int position) {
        // Runs 20 ms of main-looper time so the list lays out its children. getChildAt counts
        // visible children only, so position 5 with first visible position 3 is child 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the next frame is drawn
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static void tap(AdapterView<?> list, int position) {
        // The position is passed as the row id too, so listeners reading the id get the position.
        list.performItemClick(row(list, position), position, position);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    public static void click(AdapterView<?> list, int position, int id) {
        row(list, position).findViewById(id).performClick();
    }

    public static String texts(Object screenOrView, int... ids) {
        View v = screenOrView instanceof Activity ? ((Activity) screenOrView).getWindow().getDecorView() : (View) screenOrView;
        StringBuilder s = new StringBuilder();
        // Joins the texts with single spaces and no leading space, so texts "x" and "y" give "x
        // y"; an id missing from v makes the cast call throw.
        for (int id : ids) s.append(s.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
        return s.toString();
    }

    /** Whether the image is a picture from the network, not a drawable resource. */
    public static boolean loadedImage(View v, int id) {
        Drawable d = ((ImageView) v.findViewById(id)).getDrawable();
        // Robolectric's drawable shadow reports -1 when the drawable was not created from a
        // resource id.
        return d != null && shadowOf(d).getCreatedFromResId() == -1;
    }

    public Intent next() {
        // Robolectric removes the intent it returns, so each started intent can be read only once,
        // and null comes back when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Goes to the screen the app started last; FLAG_ACTIVITY_CLEAR_TOP brings back an open one. */
    public Activity follow() throws Exception {
        // With no started intent left, next() returns null and open() fails on it.
        return open(next());
    }

    private Activity open(Intent intent) throws Exception {
        while (stack.peek() != null && stack.peek().get().isFinishing()) pop();
        for (ActivityController<?> c : stack) {
            // Walks from newest to oldest; under CLEAR_TOP the first screen of the same component
            // is reused.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && c.get().getComponentName().equals(intent.getComponent())) {
                while (stack.peek() != c) pop();
                // Delivers the intent as a new intent and restarts the stopped controller instead
                // of building another, which lets tests assertSame on it.
                return (resumed = c.newIntent(intent).restart().resume()).get();
            }
        }
        // Without a CLEAR_TOP match a new instance is always built; the previous top is only
        // paused and stopped, so back() can resume it.
        if (resumed != null) resumed.pause().stop();
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        stack.push(resumed = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup());
        return resumed.get();
    }

    /** The screen shown made again, as a rotation makes it. */
    public Activity recreate() {
        return resumed.recreate().get();
    }

    /** The back key. */
    public Activity back() {
        pop();
        // Pops the top and resumes the screen below it, so at least two screens must be on the
        // stack.
        return (resumed = stack.peek().restart().resume()).get();
    }

    private void pop() {
        ActivityController<?> c = stack.pop();
        // Only the resumed controller still needs pause and stop; the lower ones were stopped when
        // they were covered.
        if (c == resumed) {
            c.pause().stop();
            resumed = null;
        }
        c.destroy();
    }

    @Override
    protected void after() {
        // Answers on their way are delivered first, inside this test.
        for (int i = 0; i < 10; i++) {
            // Ten rounds of 20 ms real sleep plus 20 ms of looper time let replies from worker
            // threads post and run before the screens are destroyed.
            LockSupport.parkNanos(20_000_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        while (!stack.isEmpty()) pop();
    }
}
