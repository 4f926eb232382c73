/*
 * Opens the order list from the mine tab of the home screen for a new user with no orders. It
 * checks the empty-list tip, the header and the go-buy button back to home. It also checks the
 * back arrow, which finishes the list.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.activity.OrderFixture.*;
import static com.dravitro.louxia.R.id.*;
import static org.junit.Assert.assertEquals;

import com.dravitro.louxia.ServerTestRunner;
import com.dravitro.louxia.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(ServerTestRunner.class)
public class OrderManagerActivityTest {

    @Test
    public void myOrdersRowOpensTheListUnderItsHeaderWithABackArrow() throws Exception {
        freshUser();
        // Set before building, so the home screen opens on the tab holding the my-orders row.
        HomeActivity.currIndex = 2;
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(mine_order_layout).performClick();
        ActivityController<OrderManagerActivity> manager = Robolectric.buildActivity(OrderManagerActivity.class, next()).setup();
        OrderManagerActivity a = manager.get();
        // A fresh user has no orders, so the empty tip appears once loading is over.
        Wait.until(() -> a.findViewById(tip_go_layout).isShown());
        // No loading dialog fragment remains after the list loads.
        assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("fragment_name"));
        assertEquals("订单管理 true", text(a.getWindow().getDecorView(), main_header_title) + " " + a.findViewById(common_return_icon).isShown());
        a.findViewById(tip_go_buy).performClick();
        assertEquals("HomeActivity", screen(next()));
        a.findViewById(common_return_icon).performClick();
        assertEquals(true, a.isFinishing());
        manager.pause().stop().destroy();
        home.pause().stop().destroy();
    }
}
