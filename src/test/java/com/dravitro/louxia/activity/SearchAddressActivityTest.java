/*
 * Tests the address search screen: places matching a keyword in the current city are listed. The
 * one picked is saved as the current position and history, and home then reloads for that
 * position. It also checks that empty keywords are refused, the Enter and search keys, and the tip
 * shown when nothing is found. HomeSteps supplies the start and pick helpers, and closeAll() after
 * each test closes what they opened.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.activity.HomeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.dravitro.louxia.*;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.util.CommonUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(ServerTestRunner.class)
public class SearchAddressActivityTest {
    private SearchAddressActivity screen;

    private void search(String keyword) {
        EditText box = screen.findViewById(R.id.common_search_content);
        box.setText(keyword);
        shadowOf(screen).setCurrentFocus(box); // the user typed into it
        click(screen, R.id.common_search_sure);
    }

    @After
    public void close() throws Exception {
        closeAll();
    }

    @Test
    public void placesOfTheCityAreListedAndThePickedOneBecomesCurrentForHome() throws Exception {
        ActivityController<HomeActivity> home = openHome();
        // Home is paused as it would be under the search screen, so resume() at 456 replays its
        // return.
        home.pause();
        screen = start(SearchAddressActivity.class, null).get();
        search("科技园");
        ListView places = screen.findViewById(R.id.advance_search_address_list);
        Wait.until(() -> places.getCount() == 2 && places.isShown());
        pick(screen, R.id.advance_search_address_list, 0);
        // Picking a place starts HomeActivity and closes the search screen.
        next(screen, HomeActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals("科技园地铁站", GlobalData.getLastAddress());
        assertEquals("22.54058", GlobalData.getLatitude());
        // History keeps each place as district and name joined by "#".
        assertEquals("南山区深南大道科技园段#科技园地铁站", CommonUtil.getHistroyAddress().getAddresss().get(0));
        home.resume(); // reloads for the new position: another shop is nearest
        Wait.until(() -> "美宜佳(海岸城店)".equals(text(home.get(), R.id.home_shop_name)));
    }

    @Test
    public void theKeyboardsSearchKeySearchesAndAHardwareEnterSearchesOnce() throws Exception {
        screen = start(SearchAddressActivity.class, null).get();
        EditText box = screen.findViewById(R.id.common_search_content);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // A down and an up of Enter give one toast, so one key press searches only once.
        assertEquals(1, ShadowToast.shownToastCount()); // 请输入要搜索的关键字
        box.setText("科技园");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView places = screen.findViewById(R.id.advance_search_address_list);
        Wait.until(() -> places.getCount() == 2);
    }

    @Test
    public void emptyKeywordIsRefusedAndNoResultShowsTheTip() throws Exception {
        screen = start(SearchAddressActivity.class, null).get();
        assertEquals("输入小区、大厦或街道名称搜索地址", text(screen, R.id.tip_1));
        // A lone space counts as an empty keyword.
        search(" ");
        assertEquals("请输入要搜索的关键字", ShadowToast.getTextOfLatestToast());
        search("不存在的地方");
        // With no match the tip line changes to say nothing was found.
        Wait.until(() -> "没有找到相关结果".equals(text(screen, R.id.tip_1)));
    }
}
