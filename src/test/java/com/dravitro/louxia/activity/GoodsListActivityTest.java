/*
 * Tests GoodsListActivity through ShopSteps. menu(n) opens the menu on the type at position n, tap
 * and click press rows or views, follow and back move between the screens steps tracks, and texts
 * joins views' text with spaces. The selected type is drawn in 0xFFFFA136, goods load per type in
 * pages of ten, and the goods rows, cart bar and cart sheet share one set of counts. Checkout
 * needs a login and passes the fees, coupons and order id on to NewOrderSureActivity.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.R.id.*;
import static com.dravitro.louxia.activity.ShopSteps.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.dravitro.louxia.Login;
import com.dravitro.louxia.ServerTestRunner;
import com.dravitro.louxia.Wait;
import com.dravitro.louxia.bean.*;
import com.dravitro.louxia.common.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(ServerTestRunner.class)
public class GoodsListActivityTest {
    @Rule public final ShopSteps steps = new ShopSteps();

    /**
     * Reads the name colour of type row i; only the selected type is 0xFFFFA136.
     */
    private static int colour(ListView types, int i) {
        return ((TextView) row(types, i).findViewById(goods_type_name)).getCurrentTextColor();
    }

    @Test
    public void homeTypeOpensTheMenuOnThatTypeAndTappingATypeSwitchesGoods() throws Exception {
        GoodsListActivity menu = steps.menu(2);
        ListView types = menu.findViewById(fragment_goods_type_list_layout);
        assertEquals("楼下便利店(科技园店) 全天营业，满20元免配送费", texts(menu, main_header_title, store_notice_content));
        assertEquals(0xFFFFA136, colour(types, 2));
        assertEquals("金龙鱼大米 39.9元 45.0元 已出售15件",
                texts(row(goods(menu), 0), goods_name, goods_price, goods_origin_price, goods_sale_num));
        Wait.until(() -> loadedImage(row(goods(menu), 0), goods_image));
        tap(types, 0);
        Wait.until(() -> goods(menu).getCount() == 2 && "可口可乐".equals(((Goods) goods(menu).getItemAtPosition(0)).getName()));
        assertEquals(0xFFFFA136, colour(types, 0));
        assertNotEquals(0xFFFFA136, colour(types, 2));
    }

    @Test
    public void tappingTwoTypesQuicklyShowsTheGoodsOfTheLastOne() throws Exception {
        GoodsListActivity menu = steps.menu(2);
        ListView types = menu.findViewById(fragment_goods_type_list_layout);
        tap(types, 0);
        // Clicked before type 0's goods arrive, so the two loads race; the list must end with type
        // 1's single item.
        types.performItemClick(types.getChildAt(1), 1, 1); // before the first answer
        Wait.until(() -> goods(menu).getCount() == 1 && "乐事薯片".equals(((Goods) goods(menu).getItemAtPosition(0)).getName()));
    }

    @Test
    public void aRotatedMenuShowsItsGoodsOnTheNewScreen() throws Exception {
        steps.menu(2);
        // recreate rebuilds the activity as a rotation would, and loaded waits for the new
        // screen's goods.
        GoodsListActivity menu = loaded(steps.recreate());
        // The row's context is the new activity, so the adapter was rebuilt on it rather than kept
        // from the old screen.
        assertSame(menu, row(goods(menu), 0).getContext());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextTenGoods() throws Exception {
        // 华润万家 (picked in the shop choice, its menu opened from the home tab) has 11 drinks.
        click(steps.home(), home_shop_name);
        ListView shops = steps.follow().findViewById(shop_list);
        Wait.until(() -> shops.getCount() == 3 && ((Shop) shops.getItemAtPosition(2)).getName() != null);
        // The wanted shop can sit at row 1 or row 2, so its id at row 1 decides which row to tap.
        tap(shops, "S1003".equals(((Shop) shops.getItemAtPosition(1)).getShopId()) ? 1 : 2);
        GridView types = steps.back().findViewById(goods_type_gridview);
        // Back on home, the chosen shop's type grid fills in with four types.
        Wait.until(() -> types.getCount() == 4);
        tap(types, 0);
        ListView list = goods(loaded(steps.follow()));
        // The first page holds ten goods; scrolling to the last one fetches the eleventh.
        assertEquals(10, list.getCount());
        list.smoothScrollToPosition(9);
        Wait.until(() -> list.getCount() == 11 && "加多宝".equals(((Goods) list.getItemAtPosition(10)).getName()));
    }

    @Test
    public void plusMinusAndTheCartSheetChangeCountsThatTheRowsAndCartBarFollow() throws Exception {
        GoodsListActivity menu = steps.menu(0);
        // Plus on rows 0, 0, 1, 0 and then minus on row 0 leaves row 0 at 2 and row 1 at 1. The
        // total 7.5 = 2 × 3.0 + 1 × 1.5, and the item count is 3.
        for (int i : new int[] {0, 0, 1, 0}) click(goods(menu), i, goods_num_add);
        click(goods(menu), 0, goods_num_minus);
        assertEquals("2", texts(row(goods(menu), 0), goods_num));
        assertEquals("商品价格 7.5元 3", texts(menu, goods_cart_fee_info, goods_cart_type_num));
        assertEquals(View.VISIBLE, menu.findViewById(goods_cart_sure_order).getVisibility());

        click(menu, goods_cart_layout); // the cart sheet (CartPopupWindow)
        PopupWindow cart = Shadows.shadowOf(menu.getApplication()).getLatestPopupWindow();
        View sheet = cart.getContentView();
        ListView list = sheet.findViewById(goods_cart_list_view);
        assertEquals("可口可乐 3.0元 2", texts(row(list, 0), popup_cart_goods_name, popup_cart_goods_price, window_goods_num));
        // Plus in the sheet raises row 1's goods to 2: 2 × 3.0 + 2 × 1.5 = 9.0 with four items,
        // and the menu row and bar follow.
        click(list, 1, window_goods_num_add);
        assertEquals("商品价格 9.0元 4", texts(sheet, window_goods_cart_fee_info, window_goods_cart_type_num));
        assertEquals("2 商品价格 9.0元", texts(row(goods(menu), 1), goods_num) + " " + texts(menu, goods_cart_fee_info));
        // Two minuses bring the first goods to zero, which drops it from the sheet and hides its
        // count on the menu row.
        for (int i = 0; i < 2; i++) click(list, 0, window_goods_num_minus);
        assertEquals("1 农夫山泉", list.getCount() + " " + texts(row(list, 0), popup_cart_goods_name));
        assertEquals(View.GONE, row(goods(menu), 0).findViewById(goods_num).getVisibility());
        // Emptying the cart closes the sheet, shows the empty-cart text and hides the confirm
        // button.
        for (int i = 0; i < 2; i++) click(list, 0, window_goods_num_minus);
        assertFalse(cart.isShowing());
        assertEquals("您的购物车还是空的哦", texts(menu, goods_cart_fee_info));
        assertEquals(View.GONE, menu.findViewById(goods_cart_sure_order).getVisibility());
    }

    @Test
    public void checkoutAsksToLogInThenConfirmsAndOpensOrderSureWithFeesCouponsAndOrderId() throws Exception {
        // Logged out, confirming shows a dialog and starts no screen.
        GlobalData.saveLoginFlag(false);
        GoodsListActivity menu = steps.menu(5);
        for (int i = 0; i < 3; i++) click(goods(menu), 0, goods_num_add);
        click(menu, goods_cart_sure_order);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(steps.next());

        Login.as("13800138000", "123456");
        click(menu, goods_cart_sure_order);
        // The order is created asynchronously, so the test waits until a screen has been started.
        Wait.until(() -> Shadows.shadowOf(menu).peekNextStartedActivity() != null);
        Intent order = steps.next();
        assertEquals(NewOrderSureActivity.class.getName(), order.getComponent().getClassName());
        FeeInfo fee = order.getParcelableExtra("feeInfo");
        // Three of the first goods come to 126 = 3 × 42, with no delivery charge.
        assertEquals("126 0 126", fee.getGoodsPrice() + " " + fee.getSendCharge() + " " + fee.getTotalPrice());
        // both of the user's coupons (满20减5, 满50减10) apply to 126元
        assertEquals("十元券", order.<Coupon>getParcelableArrayListExtra("couponList").get(1).getCouponName());
        assertTrue(order.getStringExtra("orderId").length() > 0);
    }
}
