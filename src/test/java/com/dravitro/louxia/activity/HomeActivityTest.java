/*
 * Drives HomeActivity and its home tab under ServerTestRunner, with StubServer answering the
 * requests. start() resets the static tab index and opens the screen either bare or fully loaded
 * through openHome, keeping the hot-goods grid. The tests cover tab switching, the home tab's
 * content, server notices and the double-back exit, then navigation taps, offline refresh, and
 * cities that are unserved or have no shop. The last tests cover how AppConfig reads the required
 * version and the goods-type file. Tests that change system properties, server config or AppConfig
 * statics put them back in finally blocks, so later tests start from the same settings.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.activity.HomeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.dravitro.louxia.*;
import com.dravitro.louxia.bean.*;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.db.DBHelper;
import com.dravitro.louxia.dialog.NoticeDialog;
import com.dravitro.louxia.fragment.HomeFragment;
import com.dravitro.louxia.util.PreferencesUtils;
import com.dravitro.louxia.util.SecurityUtil;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.net.*;
import java.security.Permission;

import stubserver.StubServer;

/** The launcher with its tabs, and the home tab (HomeFragment). */
@RunWith(ServerTestRunner.class)
public class HomeActivityTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private GridView hot;

    private void start(boolean loaded) throws Exception {
        // currIndex is static, so it is reset before every start. A value of 0 selects the home
        // tab, which the first icon check expects.
        HomeActivity.currIndex = 0;
        // With loaded true, openHome waits until six hot goods and a shop name are shown. With
        // false, the screen returns right after setup, before anything has loaded.
        controller = loaded ? openHome() : HomeSteps.start(HomeActivity.class, null);
        home = controller.get();
        hot = home.findViewById(R.id.goods_hotsale_gridview);
    }

    private static int icon(View tab) {
        // Reads which drawable resource the tab's ImageView was last given. The tests compare it
        // with the _1 and _2 icons to tell unselected from selected.
        return shadowOf(((ImageView) tab).getDrawable()).getCreatedFromResId();
    }

    @After
    public void close() throws Exception {
        closeAll();
    }

    @Test
    public void tapOrSwipeSwitchesTabsAndOrdersLoggedOutAsksLogin() throws Exception {
        start(false);
        ViewPager pager = home.findViewById(R.id.main_content_viewpager);
        View homeTab = home.findViewById(R.id.main_hostpage_button), mineTab = home.findViewById(R.id.main_mine_button);
        assertEquals(R.drawable.hp_hostpage_2, icon(homeTab));
        // Tapping the mine tab moves the pager to page 2 and swaps both tab icons.
        mineTab.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.hp_mine_2, icon(mineTab));
        assertEquals(R.drawable.hp_hostpage_1, icon(homeTab));
        // setCurrentItem goes through the pager's page-change path, so the home icon turns
        // selected again without a tap.
        pager.setCurrentItem(0); // where a swipe ends
        assertEquals(R.drawable.hp_hostpage_2, icon(homeTab));
        // While logged out, the cart tab asks for login in a dialog. Its sure button starts
        // LoginActivity, and its cancel button leaves the pager on page 0.
        click(home, R.id.main_cart_button);
        dialogButton(R.id.dialog_sure_btn);
        next(home, LoginActivity.class);
        click(home, R.id.main_cart_button);
        dialogButton(R.id.dialog_cancel_btn);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void homeTabShowsNearestShopBannerAdHotGoodsAndTypes() throws Exception {
        start(true);
        assertEquals("楼下便利店(科技园店)", text(home, R.id.home_shop_name));
        assertEquals(6, ((GridView) home.findViewById(R.id.goods_type_gridview)).getCount());
        ImageView banner = home.findViewById(R.id.home_banner_ad_icon), ad = home.findViewById(R.id.shop_ad_icon);
        // The images arrive asynchronously, so the test polls until both drawables are set and the
        // shop ad is visible.
        Wait.until(() -> banner.getDrawable() != null && ad.getDrawable() != null && ad.isShown());
    }

    private static Dialog[] notices() {
        // Keeps only NoticeDialog instances, so any other dialog that is shown does not change the
        // count.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NoticeDialog).toArray(Dialog[]::new);
    }

    @Test
    public void noticeNamedByTheServerShowsAfterLogin() throws Exception {
        // The number is unique per run: "135" plus the last eight digits of the current millis,
        // zero-padded. For example, millis 1700000012345 gives 12345, which becomes "13500012345".
        String phone = String.format("135%08d", System.currentTimeMillis() % 100000000);
        // The password goes to register digested twice with SecurityUtil, so the plain text never
        // appears in the URL.
        String pwd = SecurityUtil.digest(SecurityUtil.digest("pass12")), url = "http://svr.coreserver.market.example/";
        // A phone code is requested first, so that StubServer.smsCode can return the code issued
        // for this number, which register requires.
        new URL(url + "getphonecode?username=" + phone).openStream().close();
        new URL(url + "register?username=" + phone + "&password=" + pwd + "&password2=" + pwd
                + "&phonecode=" + StubServer.smsCode(phone)).openStream().close();
        Login.as(phone, "pass12");
        start(false);
        Wait.until(() -> notices().length == 1);
        WebView page = notices()[0].findViewById(R.id.notice_webView);
        String loaded = shadowOf(page).getLastLoadedUrl();
        // The loaded URL is passed as the failure message, so a mismatch shows what was actually
        // loaded.
        assertTrue(loaded, loaded.startsWith("http://apptips.vendor.example/qa/notice/?id=N1"));
        // Robolectric's WebView loads no pages, so the test calls onPageFinished itself. After a
        // load without error, the notice stays showing.
        shadowOf(page).getWebViewClient().onPageFinished(page, loaded);
        assertTrue(notices()[0].isShowing());
    }

    @Test // as the home screen shows it, on a page that fails to load
    public void noticeWhosePageFailsIsDismissed() throws Exception {
        start(false);
        // The dialog is built directly with an empty notice array. show() followed by hide()
        // leaves it undismissed, so the later dismissal can only come from the WebViewClient.
        NoticeDialog notice = new NoticeDialog(home, "http://apptips.vendor.example/qa/notice/", new JSONArray());
        notice.show();
        notice.hide();
        WebView page = notice.findViewById(R.id.notice_webView);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. Because an error was reported before
        // onPageFinished, the finished page dismisses the dialog.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "unreachable", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(notice).hasBeenDismissed());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        start(false);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only toasts the hint and starts the two-second window.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The second press ends the process with System.exit. This manager turns that exit into a
        // SecurityException so the test run survives. Its checkPermission allows everything else,
        // so installing and removing the manager still works.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException(); }
        });
        try {
            assertFalse(home.isFinishing());
            home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // This line is reached only if the second press did not call System.exit.
            fail("stayed");
        } catch (SecurityException exit) {
            // The activity was already finishing when exit was called.
            assertTrue(home.isFinishing());
        } finally {
            // Without this line, every later System.exit in the run would throw.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void tapsOpenShopChoiceSearchDetailAndMenu() throws Exception {
        start(true);
        // All three views open the shop choice screen, passing the current shop as JSON in
        // "shopJson".
        for (int id : new int[] {R.id.home_shop_name, R.id.home_location_layout, R.id.home_shop_choice_icon}) {
            click(home, id);
            assertTrue(next(home, ShopChoiceActivity.class).getStringExtra("shopJson").contains("\"shopid\":\"S1001\""));
        }
        click(home, R.id.main_search);
        next(home, SearchActivity.class);
        // Tapping a hot good passes both the Goods and the current Shop as parcelables to the
        // detail screen.
        shadowOf(hot).performItemClick(0);
        Intent detail = next(home, GoodsInfoActivity.class);
        assertEquals(((Goods) hot.getItemAtPosition(0)).getName(), ((Goods) detail.getParcelableExtra("goodsInfo")).getName());
        assertEquals("S1001", ((Shop) detail.getParcelableExtra("shopInfo")).getShopId());
        // Picking type position 2 opens the shop's goods list with typeSelect set to that same
        // position.
        pick(home, R.id.goods_type_gridview, 2);
        Intent menu = next(home, GoodsListActivity.class);
        assertEquals("S1001", ((Shop) menu.getParcelableExtra("shop")).getShopId());
        assertEquals(2, menu.getIntExtra("typeSelect", -1));
    }

    @Test
    public void pullDownWithoutNetworkShowsNoNetworkPanelAndATapReloads() throws Exception {
        start(true);
        // The proxy port is pointed at a socket that was bound and then closed, so requests
        // through the proxy are refused. The original port is restored in finally.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        View pull = home.findViewById(R.id.pull_refresh_scrollview);
        // A down, move and up gesture at y = top + 5 plus 0, 150 and 300 px drags the scroll view
        // down far enough to start a refresh.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 300}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, pull.getTop() + 5 + e[1], 0));
        }
        try {
            Wait.until(home.findViewById(R.id.network_is_bad_layout)::isShown);
            assertEquals("加载失败", text(home, R.id.home_shop_name));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // With the proxy port restored, tapping the no-network tip reloads, and the shop name
        // again starts with "楼下".
        click(home, R.id.tip_no_network);
        Wait.until(() -> pull.isShown() && text(home, R.id.home_shop_name).startsWith("楼下"));
    }

    @Test
    public void unservedCityOpensCityChoiceThenPickedCityLoads() throws Exception {
        // Waits until the config read at start has listed the three open cities.
        Wait.until(() -> AppConfig.findOpenCity().size() == 3);
        String[] keys = {"city", "citycode", "address", "latitude", "longitude"};
        String[] values = {"北京市", "131", "北京市东城区", "39.915", "116.404"};
        // setProperty returns the previous value, so values[] ends up holding the old settings,
        // which the finally loop puts back.
        for (int i = 0; i < 5; i++) values[i] = System.setProperty("louxia.location." + keys[i], values[i]);
        try {
            start(false);
            // A city outside the open ones makes the home screen toast that it is not served.
            Wait.until(() -> "您所在的城市不在服务区！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            for (int i = 0; i < 5; i++) System.setProperty("louxia.location." + keys[i], values[i]);
        }
        // Home stays paused while the city choice screen works, and is resumed after the confirm
        // so it reloads for the picked city.
        controller.pause();
        pick(openNext(home, CityChoiceActivity.class), R.id.city_choice_list, 0);
        dialogButton(R.id.dialog_sure_btn);
        controller.resume();
        // The shop name is matched against a pattern, because the test does not pin down which of
        // the shops comes first.
        Wait.until(() -> hot.getCount() > 0 && text(home, R.id.home_shop_name).matches(".+\\((科技园|海岸城|深大)店\\)"));
    }

    @Test
    public void aServedCityWithoutShopsShowsTheFailurePanel() throws Exception {
        Wait.until(() -> AppConfig.findOpenCity().size() == 3);
        String[] keys = {"city", "citycode", "address", "latitude", "longitude"};
        String[] values = {"东莞市", "119", "东莞市南城区", "23.020536", "113.751765"}; // no shop there yet
        for (int i = 0; i < 5; i++) values[i] = System.setProperty("louxia.location." + keys[i], values[i]);
        try {
            start(false);
            Wait.until(home.findViewById(R.id.network_is_bad_layout)::isShown);
            assertEquals("加载失败", text(home, R.id.home_shop_name));
        } finally {
            for (int i = 0; i < 5; i++) System.setProperty("louxia.location." + keys[i], values[i]);
            // The saved city is set back to code 340, the code used by the addresses the other
            // tests save.
            AppConfig.saveCityByCode("340");
        }
    }

    @Test
    public void newerRequiredVersionShowsUpdateDialog() throws Exception {
        // The required version is far above any installed one, so readAppConfig sets
        // isUpdateVersion.
        StubServer.publishConfig("minVersion_android", "9.9.9");
        try {
            AppConfig.readAppConfig(); // as the app does at each start
            Wait.until(() -> AppConfig.isUpdateVersion);
            start(false);
            // The dialog is found by its title text, since other dialogs may also carry a
            // dialog_title view.
            Wait.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.dialog_title) != null
                    && "版本更新".equals(((TextView) d.findViewById(R.id.dialog_title)).getText().toString())));
        } finally {
            StubServer.publishConfig("minVersion_android", null);
            // isUpdateVersion is a public static, so it is reset here to keep the update dialog
            // out of later tests.
            AppConfig.isUpdateVersion = false;
        }
    }

    @Test // 1.10 is after 1.9; an empty value (no update address yet) is read as empty
    public void requiredVersionPartsCountAsNumbersAndEmptyValuesAreRead() throws Exception {
        Wait.until(() -> AppConfig.getCityConfig() != null); // the start's read is done
        App app = (App) RuntimeEnvironment.getApplication();
        // The installed version is set to 1.9 through the "VER" meta-data. A plain string
        // comparison would put "1.10" before "1.9". The test needs each dot-separated part
        // compared as a number, so that 10 > 9.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("VER", "1.9");
        StubServer.publishConfig("minVersion_android", "1.10");
        // An empty update URL must come back as "", not be skipped or turned into null.
        StubServer.publishConfig("updateUrl_android", "");
        try {
            AppConfig.readAppConfig();
            Wait.until(() -> AppConfig.isUpdateVersion);
            assertEquals("", AppConfig.getVersionUrl());
        } finally {
            StubServer.publishConfig("minVersion_android", null);
            StubServer.publishConfig("updateUrl_android", null);
            AppConfig.isUpdateVersion = false;
        }
    }

    @Test // a goods-type file named before it is uploaded is fetched again at the next read
    public void aGoodsTypeFileThatFailedIsNotTakenAsFetched() throws Exception {
        // Waits until the start's config read is done and the goods-type table holds seven rows.
        Wait.until(() -> AppConfig.getCityConfig() != null && DBHelper.getCount() == 7);
        // After this file name fails to fetch, the stored file name is set back to "" so the next
        // read tries again, and the table keeps its seven rows.
        StubServer.publishConfig("goodstypefile", "goodstype_v2.dat");
        try {
            AppConfig.readAppConfig();
            Wait.until(() -> "".equals(PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "goods_type_file_name")));
            assertEquals(7, DBHelper.getCount());
        } finally {
            StubServer.publishConfig("goodstypefile", null);
        }
    }

    @Test // the shop menu opened from search, before home loaded a shop
    public void typeListBeforeAnyShopIsNone() throws Exception {
        // shopId is a private static of HomeFragment. Setting it to null by reflection recreates
        // the state before home loaded any shop, in which getTypeList returns null for any shop
        // id.
        Field shopId = HomeFragment.class.getDeclaredField("shopId");
        shopId.setAccessible(true);
        shopId.set(null, null);
        assertNull(HomeFragment.getTypeList("S1002"));
    }
}
