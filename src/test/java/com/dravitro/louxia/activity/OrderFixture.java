/*
 * Builds the order tests' preconditions by calling the core server's routes directly with the
 * logged-in session. freshUser registers and logs in a new phone, order confirms and then submits
 * an order, and orderIn drives one order into a named state with further calls. field, text, next
 * and screen read results back for assertions. Every call needs a session, so freshUser must run
 * first.
 */
package com.dravitro.louxia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravitro.louxia.Login;
import com.dravitro.louxia.common.GlobalData;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The order tests' preconditions, made through the server's routes as the app sends them, and their look-ups. */
public final class OrderFixture {
    /** A new user (password 123456), logged in through the login screen. */
    public static void freshUser() throws Exception {
        String phone = StandInCalls.freshPhone();
        StandInCalls.register(phone, null);
        Login.as(phone, "123456");
    }

    /** Confirms and submits an order of goods ("modelId*num|..") as the logged-in user. */
    public static String order(String goods, String chargeType, boolean selfTake, String couponId) throws Exception {
        // Delivery type 2 is self-take and 1 is delivery; the coupon id is sent as given, empty
        // for none.
        String base = "goodsexpress=" + enc(goods) + "&deliverytype=" + (selfTake ? "2" : "1") + "&usercouponid=" + couponId;
        JSONObject c = call("confirm", base);
        String id = c.getJSONArray("orderInfoList").getJSONObject(0).getString("orderid");
        // Submit repeats the confirm parameters and adds the order id and sign that confirm
        // returned, so confirm must come first; the address and planned window are fixed.
        call("submit", base + "&orderid=" + id + "&sign=" + c.getString("sign") + "&chargetype=" + chargeType + "&address="
                + enc("科技园南区1栋") + "&plandeliverytime=" + enc("2099-01-01 10:00:00|2099-01-01 11:00:00"));
        return id;
    }

    /** A new order of one S1003 goods: cash / online / pickup (all A0), sent (A3), received, commented or cancelled. */
    public static String orderIn(String state) throws Exception {
        // Online uses charge type 3 and every other state 1; only pickup is a self-take.
        String id = order("S1003-3*1", state.equals("online") ? "3" : "1", state.equals("pickup"), "");
        if (state.equals("sent")) StubServer.dispatch(id, "13700001111");
        // Sent needs both the dispatch with the courier's phone and then the pickup.
        if (state.equals("sent")) StubServer.pickUp(id);
        if (state.equals("received") || state.equals("commented")) call("modifyorderstatus", "operatetype=1&orderid=" + id);
        // Commented builds on received: the order is first marked received, then rated with a
        // one-entry discussion list.
        if (state.equals("commented")) call("operatediscuss", "qualityscore=4&deliveryscore=4&discussinfo=" + enc("[{\"orderid\":\"" + id + "\"}]"));
        if (state.equals("cancelled")) call("modifyorderstatus", "operatetype=2&orderid=" + id);
        return id;
    }

    public static String field(String orderId, String key) throws Exception {
        return call("queryorder", "orderid=" + orderId).getJSONArray("orderList").getJSONObject(0).getString(key);
    }

    /** A core server action with the logged-in session; fails unless it answers code 1. */
    public static JSONObject call(String action, String query) throws Exception {
        URL url = new URL("http://svr.coreserver.market.example:80/" + action + "?sessionid="
                + GlobalData.getSessionId() + "&loginname=" + GlobalData.getLoginName() + "&" + query);
        // The \A delimiter reads the whole answer as one token.
        JSONObject r = new JSONObject(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next());
        // Any code other than "1" fails the test with the action and the full answer.
        if (!r.getString("code").equals("1")) throw new AssertionError(action + " answered " + r);
        return r;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A started intent as "Class" or "action data". */
    public static String screen(Intent i) {
        // The greedy pattern drops everything up to the last dot, so ".activity.HomeActivity"
        // becomes "HomeActivity"; intents without a component, such as dial, show their action and
        // data.
        return i.getComponent() != null ? i.getComponent().getShortClassName().replaceAll(".*\\.", "") : i.getAction() + " " + i.getDataString();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
