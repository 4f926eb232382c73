/*
 * Drives the goods search of a shop's menu through ShopSteps. The test opens a searched shop's
 * menu and follows into the search screen. It types keywords and checks the no-result tip and the
 * result rows, then the goods detail, and finally the return to the same menu with its cart fee.
 * Every click that starts a screen must be followed by steps.follow() before the next such click,
 * because follow() opens the intent started last.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.R.id.*;
import static com.dravitro.louxia.activity.ShopSteps.*;
import static org.junit.Assert.*;

import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.dravitro.louxia.ServerTestRunner;
import com.dravitro.louxia.Wait;
import com.dravitro.louxia.bean.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(ServerTestRunner.class)
public class ShopSearchActivityTest {
    @Rule public final ShopSteps steps = new ShopSteps();

    @Test
    public void typingSearchesTheShopsGoodsOrShowsTheTipAndAddingOneReturnsToItsMenu() throws Exception {
        GoodsListActivity menu = loaded(steps.searchedShop("美宜佳"));
        click(menu, goods_search_view);
        ShopSearchActivity search = (ShopSearchActivity) steps.follow();
        TextView box = search.findViewById(common_search_content);
        ListView found = search.findViewById(shop_search_goods_list);
        box.setText("咖啡");
        // The tip view exists only while the last search found nothing; a later assertion shows it
        // gone once rows appear.
        Wait.until(() -> search.findViewById(tip_1) != null);
        assertEquals("没有找到相关结果", texts(search, tip_1));
        box.setText("奥利奥");
        // Waits for the list to show and also for its first goods to be finished, so the row's
        // name, store and price are filled before they are read.
        Wait.until(() -> found.getVisibility() == View.VISIBLE && ((Goods) found.getItemAtPosition(0)).isFinish());
        assertEquals("奥利奥饼干 零食 8.5元", texts(row(found, 0), search_fragment_goods_name, search_fragment_goods_store,
                search_fragment_goods_price));
        assertNull(search.findViewById(tip_1));
        tap(found, 0);
        GoodsInfoActivity info = (GoodsInfoActivity) steps.follow();
        assertEquals("美宜佳(海岸城店)", texts(info, main_header_title));
        click(info, goods_info_add_cart);
        // assertSame proves that adding to the cart brought back the menu instance already on the
        // back stack, through the CLEAR_TOP branch of ShopSteps.open, rather than building a new
        // one.
        assertSame(menu, steps.follow());
        assertEquals("商品价格 8.5元", texts(menu, goods_cart_fee_info));
    }

    @Test
    public void searchKeyOnAnEmptyBoxAsksForAKeywordAndQuickTypingShowsOnlyTheLastKeywordsRows() throws Exception {
        click(loaded(steps.searchedShop("美宜佳")), goods_search_view);
        ShopSearchActivity search = (ShopSearchActivity) steps.follow();
        TextView box = search.findViewById(common_search_content);
        ListView found = search.findViewById(shop_search_goods_list);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the keyboard's search key: no key event
        assertEquals("请输入要搜索的商品名称", ShadowToast.getTextOfLatestToast());
        box.setText("奥");
        box.setText("奥利奥");
        Wait.idle(500); // both replies are in
        // Waiting for any rows and then expecting exactly one means the reply for the shorter
        // keyword must not be shown or appended after the reply for the last keyword.
        Wait.until(() -> found.getCount() > 0);
        assertEquals(1, found.getCount());
    }
}
