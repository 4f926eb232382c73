/*
 * Tests the shop choice screen as the home tab opens it. open() taps the home shop name, starts
 * the screen from the intent home sent, and waits until every shop in the list has its name. The
 * tests cover picking a shop and its effect on home's goods types, relocating, and links to
 * history, search and city choice. A city change must reload both the list and home. close()
 * closes the screens and restores the saved city so a changed city does not reach later tests.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.activity.HomeSteps.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.*;

import com.dravitro.louxia.*;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.common.*;
import com.dravitro.louxia.db.GoodsType;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

@RunWith(ServerTestRunner.class)
public class ShopChoiceActivityTest {
    private ActivityController<HomeActivity> home;
    private ActivityController<ShopChoiceActivity> choice;
    private ShopChoiceActivity screen;
    private ListView list;

    /**
     * Reads the Shop held at that row of the list's adapter.
     */
    private Shop shop(int row) {
        return (Shop) list.getItemAtPosition(row);
    }

    /** Opened as the home tab opens it, once the shops' names have loaded. */
    @Before
    public void open() throws Exception {
        home = openHome();
        click(home.get(), R.id.home_shop_name);
        home.pause();
        choice = start(ShopChoiceActivity.class, next(home.get(), ShopChoiceActivity.class));
        screen = choice.get();
        list = screen.findViewById(R.id.shop_list);
        // Names fill in after the rows, so the check waits on the last row's name.
        Wait.until(() -> list.getCount() > 0 && shop(list.getCount() - 1).getName() != null);
    }

    @After
    public void close() throws Exception {
        closeAll();
        // Restores the saved city to code "340", which the third test changes.
        AppConfig.saveCityByCode("340");
    }

    @Test
    public void listsNearbyShopsAndPickingOneSwitchesTheHomeTab() throws Exception {
        assertEquals("深圳市", text(screen, R.id.city_choice_result));
        assertEquals(3, list.getCount());
        // The nearest shop is listed first.
        assertEquals("S1001", shop(0).getShopId());
        // Rows 1 and 2 are not in a fixed order, so S1003 is found by its id.
        pick(screen, R.id.shop_list, shop(1).getShopId().equals("S1003") ? 1 : 2);
        assertTrue(screen.isFinishing());
        home.resume();
        GridView types = home.get().findViewById(R.id.goods_type_gridview);
        Wait.until(() -> types.getCount() == 4); // S1003's three types and all goods
        assertEquals("华润万家(深大店)", text(home.get(), R.id.home_shop_name));
        // The "all goods" entry comes last, after the shop's own types.
        assertEquals("全部商品", ((GoodsType) types.getItemAtPosition(3)).getTypeName());
        pick(home.get(), R.id.goods_type_gridview, 3);
        Intent menu = next(home.get(), GoodsListActivity.class);
        assertEquals("S1003", ((Shop) menu.getParcelableExtra("shop")).getShopId());
        // Opening "all goods" starts the goods list with typeSelect 0.
        assertEquals(0, menu.getIntExtra("typeSelect", -1));
    }

    @Test
    public void relocatingSavesTheAddressAndCloses() throws Exception {
        // Clears the saved address so that the value checked at 683 can only come from relocating.
        GlobalData.saveLastAddress("");
        click(screen, R.id.location_refresh_layout);
        Wait.until(screen::isFinishing);
        assertEquals("定位成功", text(screen, R.id.location_use_baidu_result));
        assertEquals("深圳市南山区科技园", GlobalData.getLastAddress());
    }

    @Test
    public void opensHistoryAndSearchAndACityChangeReloadsListAndHome() throws Exception {
        click(screen, R.id.location_histroy_layout);
        // These links are only checked to start the right screen; none of them is opened.
        next(screen, HistoryAddressActivity.class);
        click(screen, R.id.location_address_search_layout);
        next(screen, SearchAddressActivity.class);
        click(screen, R.id.city_choice_layout);
        // Paused as it would be under the city screen, so resume() at 696 replays the return.
        choice.pause();
        pick(openNext(screen, CityChoiceActivity.class), R.id.city_choice_list, 1);
        // Picking a city asks for confirmation in a dialog.
        dialogButton(R.id.dialog_sure_btn);
        choice.resume();
        assertEquals("广州市", text(screen, R.id.city_choice_result));
        // The list reloads for the new city, which has one shop.
        Wait.until(() -> list.getCount() == 1 && "S2001".equals(shop(0).getShopId()));
        home.resume();
        // Home also reloads for the new city once it is resumed.
        Wait.until(() -> "楼下便利店(天河店)".equals(text(home.get(), R.id.home_shop_name)));
    }
}
