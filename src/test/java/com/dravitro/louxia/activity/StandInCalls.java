/*
 * Static helpers that set up accounts and orders by calling the server's HTTP actions directly,
 * outside any screen, plus readers for views and a way to learn which screen a mine-tab row
 * starts. call() builds a GET URL from RequestUrl.SERVERURL, the action and a raw query, then
 * parses the whole body as JSON. register() and pickupOrder() chain these calls in the order the
 * server needs, each reply feeding the next query.
 */
package com.dravitro.louxia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.louxia.R;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.util.SecurityUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import stubserver.StubServer;

/** Preconditions made on the server stand-in as another phone would, and the mine tab's rows. */
final class StandInCalls {
    /**
     * Seeded from the clock and kept below 90,000,000, so with the 134 prefix and eight
     * zero-padded digits a number such as 12345 gives 13400012345; each call advances it, so
     * numbers within one run do not repeat.
     */
    private static long next = System.currentTimeMillis() % 90_000_000;

    static String freshPhone() {
        return String.format("134%08d", next++);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static JSONObject call(String action, String query) throws Exception {
        try (InputStream in = new URL(RequestUrl.SERVERURL + action + "?" + query).openStream()) {
            // The \A delimiter makes next() return the whole stream as one token. The query is
            // appended unencoded, so its values must not hold & or =.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Registers phone (password 123456, invited by advid or not); returns its "sessionid=..&loginname=..". */
    static String register(String phone, String advid) throws Exception {
        // The password is sent as SecurityUtil.digest applied twice to 123456, and both password
        // fields carry the same value.
        String pwd = SecurityUtil.digest(SecurityUtil.digest("123456"));
        call("getphonecode", "username=" + phone);
        JSONObject r = call("register", "username=" + phone + "&password=" + pwd + "&password2=" + pwd
                + "&phonecode=" + StubServer.smsCode(phone) + (advid == null ? "" : "&advid=" + advid));
        return "sessionid=" + r.getString("sessionid") + "&loginname=" + phone;
    }

    /** Orders n colas of S1002 (2.8 each) for pickup, cash, with the coupon if any; returns the order id. */
    static String pickupOrder(String session, int n, String couponId) throws Exception {
        String goods = session + "&goodsexpress=S1002-1*" + n + "&deliverytype=2";
        JSONObject c = call("confirm", goods);
        // The confirm reply supplies the order id and sign that submit must repeat; submit's own
        // reply is not read.
        String id = c.getJSONArray("orderInfoList").getJSONObject(0).getString("orderid");
        call("submit", goods + "&orderid=" + id + "&sign=" + c.getString("sign") + "&chargetype=1"
                + (couponId == null ? "" : "&usercouponid=" + couponId));
        return id;
    }

    /** Taps a row of the mine tab (logged in) and returns the intent of the screen it starts. */
    static Intent openFromMineTab(int rowId) {
        HomeActivity.currIndex = 0;
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.main_mine_button).performClick();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        home.get().findViewById(rowId).performClick();
        home.pause().stop().destroy();
        // currIndex is static and reset again after teardown, so this tab choice does not carry
        // into the next HomeActivity.
        HomeActivity.currIndex = 0;
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
