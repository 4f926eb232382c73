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

import com.android.volley.Response;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Tests the shop list screen started through HomeSteps.start with a type id. The first test checks
 * the first row's name, badge, score and logo once everything has loaded, and that tapping the row
 * starts the shop detail with S1001. The second test calls the screen's private shopStatisListener
 * by reflection after another list screen of the same type has been created and destroyed. It
 * checks that the late statistics reply still updates this screen's rows. close() always shuts the
 * screens through HomeSteps.closeAll.
 */
@RunWith(ServerTestRunner.class)
public class StoreListActivityTest {
    /**
     * Set by each test before the row helpers run; those helpers read only the first visible
     * child.
     */
    private ListView list;

    private String row(int id) {
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    /** The resource the first row's logo was made from (none for a downloaded logo), or null. */
    private Integer logo() {
        Drawable logo = ((ImageView) list.getChildAt(0).findViewById(R.id.list_store_item_image)).getDrawable();
        // Returns null while no drawable is set; the shadow's -1 means the drawable was not made
        // from a resource.
        return logo == null ? null : shadowOf(logo).getCreatedFromResId();
    }

    @Test
    public void listsTheTypesShopsWithLogosAndBadgesAndOpensOne() throws Exception {
        StoreListActivity screen = start(StoreListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StoreListActivity.class).putExtra("title", "便利店").putExtra("typeid", 1)).get();
        list = screen.findViewById(R.id.stores_list);
        // Ready means three drawn rows, a goods count filled by the statistics reply, and a first
        // logo that is set and is not the resource RandomUtil gives for index 0.
        Wait.until(() -> list.getChildCount() == 3 && ((Shop) list.getItemAtPosition(0)).getGoodsCount() > 0
                && logo() != null && logo() != RandomUtil.getStoreDefaultIcon(0));
        assertEquals("便利店", text(screen, R.id.main_header_title));
        assertEquals("楼下便利店(科技园店)", row(R.id.list_store_name));
        assertTrue(list.getChildAt(0).findViewById(R.id.store_isidentification).isShown());
        // The score is only checked to be one digit from 1 to 5 followed by 分, so any in-range
        // server score passes.
        assertTrue(row(R.id.list_store_score_text).matches("[1-5]分"));
        pick(screen, R.id.stores_list, 0);
        assertEquals("S1001", ((Shop) next(screen, StoreInfoActivity.class).getParcelableExtra("shop")).getShopId());
    }

    @Test // a reply still on its way when another list screen closes
    @SuppressWarnings("unchecked")
    public void lateReplyAfterAnotherListClosesStillFillsThisList() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StoreListActivity.class).putExtra("typeid", 1);
        StoreListActivity screen = start(StoreListActivity.class, i).get();
        list = screen.findViewById(R.id.stores_list);
        Wait.until(() -> list.getCount() == 3 && ((Shop) list.getItemAtPosition(0)).getGoodsCount() > 0);
        // A second screen for the same intent runs its whole lifecycle; its destroy must not cut
        // off this screen's listener.
        Robolectric.buildActivity(StoreListActivity.class, i).setup().pause().stop().destroy();
        // The listener is a private field, so it is read by reflection and called directly with a
        // hand-built reply.
        Field late = StoreListActivity.class.getDeclaredField("shopStatisListener");
        late.setAccessible(true);
        ((Response.Listener<JSONObject>) late.get(screen)).onResponse(new JSONObject("{shopstatislist:"
                + "[{shopid:S1001,totalscore:4,goodscount:9,transactionnum:1,discussnum:2}]}"));
        // The reply gives S1001 a goods count of 9, so reading 9 from the first row shows the
        // reply reached this screen's list.
        assertEquals(9, ((Shop) list.getItemAtPosition(0)).getGoodsCount());
    }

    @After
    public void close() throws Exception {
        // Runs after every test, whether it passed or failed, so no screen carries into the next
        // test.
        closeAll();
    }
}
