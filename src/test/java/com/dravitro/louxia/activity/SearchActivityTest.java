/*
 * Tests the search screen reached from home, using the ShopSteps rule to open the home screen,
 * follow the started screen and go back. It covers keyword shop results with paging, suggestions
 * that open goods results, search history, and the keyboard's search key. Lists fill
 * asynchronously from the server, so every check waits on the row count and loaded content first.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.R.drawable.*;
import static com.dravitro.louxia.R.id.*;
import static com.dravitro.louxia.activity.ShopSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
public class SearchActivityTest {
    @Rule public final ShopSteps steps = new ShopSteps();

    /**
     * Describes suggestion row i as its text plus " shop" or " goods", chosen by the drawable
     * resource its icon was created from; any other icon adds nothing.
     */
    private static String suggestion(Activity search, int i) {
        View r = row((ListView) search.findViewById(search_advance), i);
        int icon = shadowOf(((ImageView) r.findViewById(search_item_logo)).getDrawable()).getCreatedFromResId();
        return texts(r, search_item_content) + (icon == advance_search_store_icon ? " shop" : icon == advance_search_goods_icon ? " goods" : "");
    }

    @Test
    public void keywordFindsShopsWithTheirFiguresThatOpenByTheirKind() throws Exception {
        Activity search = steps.search("店");
        assertEquals("楼下便利店(科技园店) shop", suggestion(search, 0));
        ListView shops = search.findViewById(fragment_search_store_list_layout);
        // The first page holds two shops; the load-more tap at 345 adds a third.
        Wait.until(() -> shops.getCount() == 2 && ((Shop) shops.getItemAtPosition(0)).isFinish());
        click(search, load_more_text);
        Wait.until(() -> shops.getCount() == 3 && ((Shop) shops.getItemAtPosition(2)).isFinish()
                && loadedImage(row(shops, 0), list_store_item_image));
        assertEquals("楼下便利店(科技园店) 评论：2 4分", texts(row(shops, 0), list_store_name, list_store_comments, list_store_score_text));
        tap(shops, 0);
        // A tap on this shop opens its goods list, while the shop at 353 opens its store info, so
        // where a tap leads depends on the shop.
        assertTrue(steps.follow() instanceof GoodsListActivity);
        steps.back();
        // Rows 1 and 2 are not in a fixed order, so the shop is found by its name.
        tap(shops, "华润万家(深大店)".equals(((Shop) shops.getItemAtPosition(1)).getName()) ? 1 : 2);
        assertTrue(steps.follow() instanceof StoreInfoActivity);
    }

    @Test
    public void suggestionOpensGoodsResultsAndSearchesGoIntoTheHistoryWhichDeletesAndClearsButAnEmptyKeywordIsRefused() throws Exception {
        click(steps.home(), main_search);
        Activity search = steps.follow();
        TextView box = search.findViewById(common_search_content);
        shadowOf(search).setCurrentFocus(box);
        click(search, common_search_sure);
        assertEquals("请输入要搜索的关键字", ShadowToast.getTextOfLatestToast());
        // An empty keyword shows the toast and leaves the shop results hidden.
        assertEquals(View.GONE, search.findViewById(search_store_list_layout).getVisibility());
        box.setText("可");
        // "可" brings two suggestions; row 1 is the goods suggestion.
        Wait.until(() -> ((ListView) search.findViewById(search_advance)).getCount() == 2);
        assertEquals("百事可乐 goods", suggestion(search, 1));
        tap(search.findViewById(search_advance), 1);
        // Picking a suggestion writes its text into the box and searches goods.
        assertEquals("百事可乐", box.getText().toString());
        Wait.until(() -> search.findViewById(fragment_search_goods_list_layout) != null);
        ListView goods = search.findViewById(fragment_search_goods_list_layout);
        // The shop name fills in after the row itself, so the test waits for it.
        Wait.until(() -> goods.getCount() == 1 && texts(row(goods, 0), search_fragment_goods_store).length() > 0);
        assertEquals("百事可乐 美宜佳(海岸城店) 2.8元", texts(row(goods, 0), search_fragment_goods_name,
                search_fragment_goods_store, search_fragment_goods_price));
        tap(goods, 0);
        // Tapping the goods row opens its shop, whose header shows the shop's name.
        assertEquals("美宜佳(海岸城店)", texts(steps.follow(), main_header_title));
        steps.back();
        box.setText("店");
        // A second search, so that history holds two keywords.
        click(search, common_search_sure);

        click(steps.back(), main_search);
        Activity again = steps.follow();
        shadowOf(again).setCurrentFocus(again.findViewById(common_search_content));
        ListView history = again.findViewById(search_history);
        // The newest keyword is listed first.
        assertEquals("店 百事可乐", texts(row(history, 0), search_histroy_text) + " " + texts(row(history, 1), search_histroy_text));
        // The clear icon of row 0 deletes only "店".
        click(history, 0, search_histroy_clear);
        assertEquals(1, history.getCount());
        tap(history, 0);
        assertEquals("百事可乐", texts(again, common_search_content));
        // The history operator clears the whole list and shows the empty view.
        click(again, search_histroy_operator);
        assertEquals(View.VISIBLE, again.findViewById(search_no_histroy_view).getVisibility());
    }

    @Test
    public void keyboardSearchKeySearchesTheKeywordAndALateSuggestionReplyLeavesTheResults() throws Exception {
        click(steps.home(), main_search);
        Activity search = steps.follow();
        TextView box = search.findViewById(common_search_content);
        box.setText("店");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // no key event comes with it
        Wait.until(() -> search.findViewById(fragment_search_store_list_layout) != null);
        Wait.idle(500); // the suggestions' reply is in
        // The suggestions' late reply must not hide the shop results already shown.
        assertEquals(View.VISIBLE, search.findViewById(search_store_list_layout).getVisibility());
    }
}
