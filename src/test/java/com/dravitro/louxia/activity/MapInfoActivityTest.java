/*
 * Checks that MapInfoActivity, started with a Shop in the "shop" extra, shows its title and
 * centres the Baidu map on the shop's position at zoom 18. It also checks that the first marker
 * sits at the shop's longitude. HomeSteps.start records the screen, so closeAll in @After ends it.
 */
package com.dravitro.louxia.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.baidu.mapapi.map.*;
import com.baidu.mapapi.model.LatLng;
import com.dravitro.louxia.*;
import com.dravitro.louxia.bean.Shop;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(ServerTestRunner.class)
public class MapInfoActivityTest {

    @After
    public void close() throws Exception {
        HomeSteps.closeAll();
    }

    @Test
    public void showsTheShopsPositionWithAMarker() throws Exception {
        Shop shop = new Shop();
        shop.setLatitude(22.547203);
        shop.setLongitude(113.947012);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MapInfoActivity.class).putExtra("shop", shop);
        MapInfoActivity screen = HomeSteps.start(MapInfoActivity.class, start).get();
        assertEquals("店铺地址", HomeSteps.text(screen, R.id.main_header_title));
        BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
        assertEquals(22.547203, map.getMapStatus().target.latitude, 1e-9);
        // The zoom is compared with a delta of 0, so it must be exactly 18.
        assertEquals(18f, map.getMapStatus().zoom, 0);
        // The markers list and the MarkerOptions position are private, so reflection reads the
        // first marker's LatLng.
        Field markers = BaiduMap.class.getDeclaredField("markers"), at = MarkerOptions.class.getDeclaredField("position");
        markers.setAccessible(true); // the map stand-in keeps its markers there
        at.setAccessible(true);
        assertEquals(113.947012, ((LatLng) at.get(((List<?>) markers.get(map)).get(0))).longitude, 1e-9);
    }
}
