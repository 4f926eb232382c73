package com.dravitro.louxia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.louxia.R;
import com.dravitro.louxia.ServerTestRunner;
import com.dravitro.louxia.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(ServerTestRunner.class)
public class HomeActivityTest {
    private HomeActivity home;

    @Before
    public void start() {
        HomeActivity.currIndex = 0;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        home = (HomeActivity) Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    private static int icon(ImageView tab) {
        return shadowOf(tab.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launcherShowsThreeTabsAndTappingSwitchesPageAndIcon() {
        ViewPager pager = home.findViewById(R.id.main_content_viewpager);
        ImageView homeTab = home.findViewById(R.id.main_hostpage_button);
        ImageView mineTab = home.findViewById(R.id.main_mine_button);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(R.drawable.hp_hostpage_2, icon(homeTab));
        assertEquals(R.drawable.hp_mine_1, icon(mineTab));

        mineTab.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.hp_mine_2, icon(mineTab));
        assertEquals(R.drawable.hp_hostpage_1, icon(homeTab));

        homeTab.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.hp_hostpage_2, icon(homeTab));
    }

    @Test
    public void homeTabShowsNearestShopWithHotGoodsAndTypesFromServer() throws Exception {
        TextView shopName = home.findViewById(R.id.home_shop_name);
        GridView hotGoods = home.findViewById(R.id.goods_hotsale_gridview);
        GridView types = home.findViewById(R.id.goods_type_gridview);
        Wait.until(() -> hotGoods.getAdapter().getCount() > 0 && types.getAdapter().getCount() > 0);

        // S1001 is the shop nearest to the located position in the server's data.
        assertEquals("楼下便利店(科技园店)", shopName.getText().toString());
        assertEquals(6, hotGoods.getAdapter().getCount());
        assertTrue(types.getAdapter().getCount() >= 6);
    }
}
