/*
 * Shared steps for the order tests: server calls as the logged-in user, adding addresses, filling
 * the S1001 cart and checking out through the home and goods list screens. They also find the top
 * popup or latest dialog and move the clock by changing the time zone. Instances remember every
 * activity they open, so close() destroys them newest first. close() then empties the cart and
 * restores the time zone saved when the class loaded.
 */
package com.dravitro.louxia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Xml;
import android.view.View;
import android.widget.*;

import com.dravitro.louxia.*;
import com.dravitro.louxia.bean.Goods;
import com.dravitro.louxia.common.*;
import com.dravitro.louxia.http.*;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.xmlpull.v1.XmlPullParser;

import java.net.*;
import java.util.*;


/** Steps of the order tests; close() closes the screens opened here, empties the cart, resets the clock. */
public final class OrderSteps {
    /**
     * Captured once so clockReset can restore the zone that clockAt replaced.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Unlike OrderFixture.call, this does not check the answer's code.
     */
    static JSONObject asUser(String action, String query) throws Exception {
        return call(action + "?sessionid=" + GlobalData.getSessionId() + "&loginname=" + GlobalData.getLoginName() + "&" + query);
    }

    private static JSONObject call(String url) throws Exception {
        return new JSONObject(new Scanner(new URL(RequestUrl.SERVERURL + url).openStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Adds "深圳市 detail" near S1001 to the user's addresses, as the default if asked. */
    static void address(String detail, boolean asDefault) throws Exception {
        String id = asUser("manageaddress", "operatetype=0&addresslatitude=22.5475&addresslongitude=113.9475&address="
                + URLEncoder.encode("深圳市 " + detail, "UTF-8")).getString("addressid");
        // Operate type 2 makes the new address the default.
        if (asDefault) asUser("manageaddress", "operatetype=2&addressid=" + id);
    }

    /** Fills the home shop's cart (goods id, count, ...), taps checkout in its menu; returns what that starts. */
    Intent checkout(Object... idAndCount) throws Exception {
        // Starts from an empty cart so earlier tests' goods do not count.
        GlobalCart.removeShopCartAll("S1001");
        // Arguments come in pairs of goods id and Integer count; an odd number of arguments or a
        // non-Integer count throws.
        for (int i = 0; i < idAndCount.length; i += 2) {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(new URL("http://static.market.example/xml/goods/" + idAndCount[i] + ".xml").openStream(), "UTF-8");
            Goods g = XmlParseHelper.parseGoodsXml(xml);
            g.setNum((Integer) idAndCount[i + 1]);
            GlobalCart.modifyShopCart("S1001", g);
        }
        HomeActivity.currIndex = 0;
        GridView types = open(HomeActivity.class, null).findViewById(R.id.goods_type_gridview);
        // The first goods type is tapped only once the types are shown and S1001's shop data has
        // finished loading.
        Wait.until(() -> types.getCount() > 0 && ShopDataHelper.get("S1001") != null && ShopDataHelper.get("S1001").isFinish());
        types.performItemClick(null, 0, 0);
        openNext(GoodsListActivity.class).findViewById(R.id.goods_cart_sure_order).performClick();
        // Peeks without consuming, so next() still returns the started intent.
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next();
    }

    /** The popup that a shows last, or null. */
    static View popup(Activity a) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        // The last view added to the window manager is the topmost window; at least the activity's
        // own window must be present.
        View top = views.get(views.size() - 1);
        // When the top view is the activity's own decor view, no popup is open.
        return top == a.getWindow().getDecorView() ? null : top;
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
    }

    /** Sets the device's time zone so that its clock reads h:m now. */
    public static void clockAt(int h, int m) {
        // Minutes past UTC midnight are subtracted from the target, and the difference is brought
        // into 0..1439. At 20:00 UTC with a target of 14:20, 860 - 1200 = -340 becomes 1100.
        long offset = ((h * 60 + m - new Date().getTime() / 60000 % 1440) % 1440 + 1440) % 1440;
        // Offsets above 12 hours turn negative, so 1100 becomes -340 minutes, a zone of UTC-5:40.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 720 ? offset - 1440 : offset) * 60000, "Test"));
    }

    public static void clockReset() {
        TimeZone.setDefault(ZONE);
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The name of the screen started next. */
    static String nextName() {
        // Strips the package part, so ".activity.HomeActivity" reads "HomeActivity".
        return next().getComponent().getShortClassName().replace(".activity.", "");
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // Remembered so close() can destroy it.
        opened.add(Robolectric.buildActivity(type, intent).setup());
        return type.cast(opened.get(opened.size() - 1).get());
    }

    <T extends Activity> T openNext(Class<T> type) {
        Intent i = next();
        // Fails with the intent itself when the next started screen is not the expected class.
        if (!i.getComponent().getClassName().equals(type.getName())) throw new AssertionError(i);
        return open(type, i);
    }

    void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            // Newest first, skipping screens already destroyed elsewhere.
            if (!opened.get(i).get().isDestroyed()) opened.get(i).pause().stop().destroy();
        }
        GlobalCart.removeShopCartAll("S1001");
        clockReset();
    }
}
