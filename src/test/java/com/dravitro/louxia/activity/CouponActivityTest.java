/*
 * Exercises CouponActivity, reached from the mine tab, against coupons granted on the server. open
 * registers a fresh phone and redeems each given exchange code through the exchangecoupon call
 * with the returned session. It then logs in, waits for the city config and builds the screen from
 * the intent the mine-tab entry starts. The screen is torn down after every test. Rows are read
 * with the static row and text helpers, and result dialogs through answer.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.activity.StandInCalls.row;
import static com.dravitro.louxia.activity.StandInCalls.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.louxia.Login;
import com.dravitro.louxia.R;
import com.dravitro.louxia.ServerTestRunner;
import com.dravitro.louxia.Wait;
import com.dravitro.louxia.bean.Coupon;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.dialog.CustomDialog;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.util.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(ServerTestRunner.class)
public class CouponActivityTest {
    private ActivityController<CouponActivity> screen;
    private ListView list;

    /** A new user holding coupons of the exchange codes logs in and opens the coupons from the mine tab. */
    private CouponActivity open(String... codes) throws Exception {
        String phone = StandInCalls.freshPhone(), session = StandInCalls.register(phone, null);
        // register returns the session query parameters. The codes are redeemed before login, so
        // the first list load already holds the coupons.
        for (String code : codes) StandInCalls.call("exchangecoupon", session + "&exchangekey=" + code);
        Login.as(phone, "123456");
        // Rows name their city from the city config that config.dat brings at start.
        Wait.until(() -> AppConfig.getCityConfig() != null);
        screen = Robolectric.buildActivity(CouponActivity.class, StandInCalls.openFromMineTab(R.id.mine_coupon_layout)).setup();
        list = screen.get().findViewById(R.id.coupon_popup_list);
        return screen.get();
    }

    @After
    public void close() {
        screen.pause().stop().destroy();
    }

    @Test
    public void listsUsableCouponsWithValueNameCityAndState() throws Exception {
        open("WELCOME5", "GZ8");
        // Two codes give two rows once the asynchronous load ends.
        Wait.until(() -> list.getAdapter().getCount() == 2);
        View welcome = row(list, 0);
        assertEquals("5", text(welcome, R.id.coupon_price));
        assertEquals("新人券", text(welcome, R.id.coupon_depiction));
        assertEquals("可使用", text(welcome, R.id.coupon_isuse_flag));
        assertEquals("使用城市：深圳市", text(welcome, R.id.coupon_use_city));
        // GZ8 is valid in 广州市 only: found among the open cities, not the current one.
        assertEquals("使用城市：广州市", text(row(list, 1), R.id.coupon_use_city));
    }

    @Test // no city config stored yet (the located city is not served): the open city is named
    public void aRowNamesItsOpenCityBeforeACityIsStored() throws Exception {
        open("GZ8");
        // open has already waited for the config, so the stored cityConfig is blanked here, before
        // the list finishes loading.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "cityConfig", "");
        Wait.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("使用城市：广州市", text(row(list, 0), R.id.coupon_use_city));
    }

    @Test
    public void switchesToTheUsedCouponsAndBack() throws Exception {
        TextView toggle = open("WELCOME5").findViewById(R.id.look_expire_coupon);
        Wait.until(() -> list.getAdapter().getCount() == 1);
        // The coupon's user id is read from the adapter so the order below can spend it.
        String coupon = ((Coupon) list.getAdapter().getItem(0)).getUserCouponId();
        // Spending the coupon on an order marks it used on the server only; the screen learns of
        // it when the toggle reloads.
        StandInCalls.pickupOrder("sessionid=" + GlobalData.getSessionId() + "&loginname=" + GlobalData.getLoginName(), 8, coupon);

        toggle.performClick();
        // The toggle's label changes when the used list is shown, so the label marks the end of
        // that reload.
        Wait.until(() -> toggle.getText().toString().equals("查看可使用卷 >>"));
        assertEquals("已使用", text(row(list, 0), R.id.coupon_isuse_flag));
        toggle.performClick();
        // Back on the usable list, the spent coupon is gone and no rows are left.
        Wait.until(() -> list.getAdapter().getCount() == 0);
        assertEquals("查看过期卷 >>", toggle.getText().toString());
    }

    /** The answer dialog showing (the loading indicator is a dialog too). */
    private static View answer() {
        // Keeps the last CustomDialog that is showing. Dialogs of other classes are skipped, and
        // the result is null until an answer is up.
        View last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CustomDialog && d.isShowing()) last = d.getWindow().getDecorView();
        }
        return last;
    }

    @Test
    public void exchangeRefusesAnEmptyCodeFailsAnUnknownOneAndListsAGoodOne() throws Exception {
        CouponActivity coupons = open();
        EditText code = coupons.findViewById(R.id.coupon_code_input);
        View exchange = coupons.findViewById(R.id.coupon_code_exchange);
        // With no code typed, the toast is read right after the click with no wait, because the
        // refusal comes before any request.
        exchange.performClick();
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());

        code.setText("NOSUCH");
        exchange.performClick();
        Wait.until(() -> answer() != null);
        assertEquals("兑换失败", text(answer(), R.id.dialog_title));
        assertEquals("兑换码不存在", text(answer(), R.id.dialog_content));
        // Dismissing the failure dialog means answer() finds only the next answer.
        answer().findViewById(R.id.dialog_sure_btn).performClick();

        code.setText("SZ3");
        exchange.performClick();
        // Waits for both the refreshed list and the success dialog, since they can arrive in
        // either order.
        Wait.until(() -> list.getAdapter().getCount() == 1 && answer() != null);
        assertEquals("获得深圳三元券", text(answer(), R.id.dialog_content));
        assertEquals("深圳三元券", text(row(list, 0), R.id.coupon_depiction));
    }

    @Test
    public void rulesIconOpensTheCouponRulesPage() throws Exception {
        open().findViewById(R.id.common_header_right_icon).performClick();
        Intent rules = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UseRuleActivity.class.getName(), rules.getComponent().getClassName());
        // The rules page gets RequestUrl.COUPONRULE in its "H5Url" extra.
        assertEquals(RequestUrl.COUPONRULE, rules.getStringExtra("H5Url"));
    }
}
