/*
 * Checks HomeActivity's mine tab through the Screens rule, logged out and logged in. It covers the
 * phone line, the portrait, and which screen each row starts, read as a simple class name through
 * nextScreen. ROWS and the screens array are paired by index, so both must change together.
 */
package com.dravitro.louxia.fragment;

import static com.dravitro.louxia.activity.Screens.*;
import static org.junit.Assert.*;

import android.app.*;
import android.graphics.drawable.*;
import android.widget.*;
import com.dravitro.louxia.*;
import com.dravitro.louxia.activity.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.shadows.*;

@RunWith(ServerTestRunner.class)
public class MineFragmentTest {
    /**
     * Rows that need an account; when logged out each asks for a login first.
     */
    private static final int[] ROWS = {R.id.mine_order_layout, R.id.mine_shopping_address_layout,
            R.id.mine_message_layout, R.id.mine_coupon_layout, R.id.mine_share_layout, R.id.mine_option_layout};
    private HomeActivity home;

    private void openMine() {
        // currIndex is static, so it is reset to open the home on its first tab whatever an
        // earlier test left.
        HomeActivity.currIndex = 0;
        home = open(HomeActivity.class, null);
        click(home, R.id.main_mine_button);
    }

    private String tap(int row) {
        click(home, row);
        return nextScreen(home);
    }

    @Rule
    public final Screens screens = new Screens();

    @Test
    public void loggedOutItOffersLoginTheRowsAskForItAboutOpens() {
        openMine();
        assertEquals("点击快速登录", text(home, R.id.mine_phone));
        for (int row : ROWS) {
            click(home, row); // "请先登录", then its login button
            // Confirming the dialog must start LoginActivity for every one of these rows.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
            assertEquals("LoginActivity", nextScreen(home));
        }
        assertEquals("LoginActivity", tap(R.id.mine_user_portrait_layout));
        assertEquals("AboutActivity", tap(R.id.mine_about_layout));
    }

    @Test
    public void loggedInItShowsTheAccountAndTheRowsOpenTheirScreens() throws Exception {
        // The login happens before the home is opened, so the tab is built with the account.
        Login.as("13800138000", "123456");
        openMine();
        assertEquals("138*****000", text(home, R.id.mine_phone));
        ImageView portrait = home.findViewById(R.id.mine_user_portrait);
        // Waits until the portrait is a decoded bitmap rather than a resource drawable.
        Wait.until(() -> portrait.getDrawable() instanceof BitmapDrawable); // h1.png from the server

        String[] screens = {"OrderManagerActivity", "GoodsAddressActivity", "MessageManageActivity",
                "CouponActivity", "ShareActivity", "OptionActivity"};
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(screens[i], tap(ROWS[i]));
        }
        assertEquals("AccountManagerActivity", tap(R.id.mine_user_portrait_layout));
        assertEquals("AboutActivity", tap(R.id.mine_about_layout));
    }
}
