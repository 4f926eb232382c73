package com.dravitro.louxia.activity;

import static com.dravitro.louxia.activity.HomeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.*;

import com.dravitro.louxia.*;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.util.RandomUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(ServerTestRunner.class)
public class StoreListActivityTest {
    private ListView list;

    private String row(int id) {
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    /** The resource the first row's logo was made from (none for a downloaded logo), or null. */
    private Integer logo() {
        Drawable logo = ((ImageView) list.getChildAt(0).findViewById(R.id.list_store_item_image)).getDrawable();
        return logo == null ? null : shadowOf(logo).getCreatedFromResId();
    }

    @Test
    public void listsTheTypesShopsWithLogosAndBadgesAndOpensOne() throws Exception {
        StoreListActivity screen = start(StoreListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StoreListActivity.class).putExtra("title", "便利店").putExtra("typeid", 1)).get();
        list = screen.findViewById(R.id.stores_list);
        Wait.until(() -> list.getChildCount() == 3 && ((Shop) list.getItemAtPosition(0)).getGoodsCount() > 0
                && logo() != null && logo() != RandomUtil.getStoreDefaultIcon(0));
        assertEquals("便利店", text(screen, R.id.main_header_title));
        assertEquals("楼下便利店(科技园店)", row(R.id.list_store_name));
        assertTrue(list.getChildAt(0).findViewById(R.id.store_isidentification).isShown());
        assertTrue(row(R.id.list_store_score_text).matches("[1-5]分"));
        pick(screen, R.id.stores_list, 0);
        assertEquals("S1001", ((Shop) next(screen, StoreInfoActivity.class).getParcelableExtra("shop")).getShopId());
    }

    @After
    public void close() throws Exception {
        closeAll();
    }
}
