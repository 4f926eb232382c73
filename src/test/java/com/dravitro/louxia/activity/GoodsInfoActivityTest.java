/*
 * Opens a goods detail from the shop menu and checks that it stays in step with the cart.
 * ShopSteps opens the menu, follow opens the screen the last tap started, back returns to the
 * screen before, and texts joins several views' text with spaces. The count starts at 1 because
 * plus was pressed on the menu row first. Minus hides the count and adding at zero is refused. Two
 * pluses then set the row to 2 and the cart to 6.0, at 3.0 each.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.R.id.*;
import static com.dravitro.louxia.activity.ShopSteps.*;
import static org.junit.Assert.*;

import android.view.*;

import com.dravitro.louxia.ServerTestRunner;
import com.dravitro.louxia.Wait;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(ServerTestRunner.class)
public class GoodsInfoActivityTest {
    @Rule public final ShopSteps steps = new ShopSteps();

    @Test
    public void showsTheGoodsUnderItsShopRefusesZeroAndSetsItsCountInTheCart() throws Exception {
        GoodsListActivity menu = steps.menu(0);
        click(goods(menu), 0, goods_num_add);
        tap(goods(menu), 0);
        GoodsInfoActivity info = (GoodsInfoActivity) steps.follow();
        assertEquals("楼下便利店(科技园店) 可口可乐 已出售120件 3.0元 1",
                texts(info, main_header_title, goods_info_name, goods_info_sale_count, goods_info_price, goods_info_num));
        Wait.until(() -> loadedImage(info.getWindow().getDecorView(), goods_info_image));
        click(info, goods_info_num_minux);
        assertEquals(View.GONE, info.findViewById(goods_info_num).getVisibility());
        click(info, goods_info_add_cart);
        assertEquals("请添加商品数量", ShadowToast.getTextOfLatestToast());
        click(info, goods_info_num_plux);
        click(info, goods_info_num_plux);
        click(info, goods_info_add_cart);
        assertEquals("添加购物车成功", ShadowToast.getTextOfLatestToast());
        assertSame(menu, steps.back());
        assertEquals("2 商品价格 6.0元", texts(row(goods(menu), 0), goods_num) + " " + texts(menu, goods_cart_fee_info));
    }
}
