/*
 * Checks the shop detail screen opened from the first home-grid menu. It covers the shop's hours,
 * address, delivery terms and comments, the dial intent of its phone row, the screen its address
 * row starts, and the return to the same menu. Another test builds the screen directly with a Shop
 * extra after the stored city config is overwritten. A third opens a shop whose operator button
 * dials instead of returning to a menu.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.R.id.*;
import static com.dravitro.louxia.activity.ShopSteps.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.*;

import com.dravitro.louxia.ServerTestRunner;
import com.dravitro.louxia.Wait;
import com.dravitro.louxia.bean.*;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.util.PreferencesUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(ServerTestRunner.class)
public class StoreInfoActivityTest {
    @Rule public final ShopSteps steps = new ShopSteps();

    @Test
    public void showsTheShopWithCommentsCallsItOpensItsMapAndReturnsToItsOpenMenu() throws Exception {
        GoodsListActivity menu = steps.menu(0);
        click(menu, common_header_right_icon);
        StoreInfoActivity store = (StoreInfoActivity) steps.follow();
        ListView comments = store.findViewById(store_info_comments_list);
        // Waits for both comments, since the rows and the count text depend on that reply.
        Wait.until(() -> comments.getCount() == 2);
        assertEquals("00:00-24:00 深圳市南山区科技园南区1栋 20免配送费，不足20配送费5元 用户评论（2）条", texts(store, list_store_time,
                store_info_address, list_store_delivery, store_info_comments_num));
        assertEquals("牛奶日期很新 138*****000 1个月前",
                texts(row(comments, 0), comments_user_content, comments_user_phone, comments_user_time));

        click(store, store_info_phone_layout);
        // next() reads and removes the dial intent without following it, because dialing opens no
        // screen of the app; the next follow() then gets the address row's screen.
        Intent call = steps.next();
        assertEquals(Intent.ACTION_DIAL + " tel:075526000001", call.getAction() + " " + call.getDataString());
        click(store, store_info_address_layout);
        // The screen the address row started is checked only through the Shop extra it carries.
        assertEquals("S1001", ((Shop) steps.follow().getIntent().getParcelableExtra("shop")).getShopId());
        // Back returns to the store screen, and its operator button must bring back the existing
        // menu with its two goods still listed.
        click(steps.back(), store_info_operator);
        assertSame(menu, steps.follow());
        assertEquals(2, goods(menu).getCount());
    }

    @Test // a shop on its city's delivery terms, before a city config is stored: its own terms
    public void cityTermsBeforeACityIsStoredAreTheShopsOwn() throws Exception {
        // Waits for the start's own config read, which could otherwise overwrite the value written
        // next.
        Wait.until(() -> AppConfig.getCityConfig() != null); // the start's read is done
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "cityConfig", "");
        Shop shop = new Shop();
        shop.setShopId("S1002");
        shop.setIsAuthentic(2);
        shop.setIsDefaultSendConfig("2");
        shop.setSendPrice("20");
        shop.setSendCharge("5");
        // The expected text repeats sendPrice 20 and sendCharge 5, so it shows that the screen
        // used the shop's own fields.
        StoreInfoActivity store = Robolectric.buildActivity(StoreInfoActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), StoreInfoActivity.class).putExtra("shop", shop)).setup().get();
        assertEquals("20免配送费，不足20配送费5元", texts(store, list_store_delivery));
    }

    @Test // 华润万家 takes no orders: its button shows the call icon
    public void operatorButtonOfAShopTakingNoOrdersCallsIt() throws Exception {
        // The intent read next is the dial, not a screen, which is why next() is used instead of
        // follow().
        click(steps.searchedShop("华润"), store_info_operator);
        Intent call = steps.next();
        assertEquals(Intent.ACTION_DIAL + " tel:075526000003", call.getAction() + " " + call.getDataString());
    }
}
