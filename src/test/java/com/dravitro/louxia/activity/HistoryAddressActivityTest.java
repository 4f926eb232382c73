/*
 * Checks the past-address screen. open() saves two addresses, starts the screen through HomeSteps
 * and keeps its ListView. closeAll() in @After ends every screen a test started. One test shows
 * that a picked row becomes the current place, which the paused home screen then reloads its shop
 * for. The other shows that clearing, once confirmed, empties both the list and the stored
 * history.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.activity.HomeSteps.*;
import static org.junit.Assert.*;

import android.widget.*;

import com.dravitro.louxia.*;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.util.CommonUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

@RunWith(ServerTestRunner.class)
public class HistoryAddressActivityTest {
    private HistoryAddressActivity screen;
    private ListView list;

    private void open() throws Exception {
        // The "#" splits an address in two. A list row shows both parts joined without it, while
        // the current address keeps only the part after it, as the first test asserts.
        CommonUtil.saveHistroyAddress("南山区大冲路#大冲商务中心", "22.5416", "113.9509", "340");
        CommonUtil.saveHistroyAddress("深圳市南山区科技园", "22.546078", "113.946583", "340");
        screen = start(HistoryAddressActivity.class, null).get();
        list = screen.findViewById(R.id.my_history_address_list);
    }

    @After
    public void close() throws Exception {
        closeAll();
    }

    @Test
    public void pastAddressesNewestFirstAndThePickedOneBecomesCurrentForHome() throws Exception {
        ActivityController<HomeActivity> home = openHome(); // its located address was saved first
        // The home screen is paused rather than closed, so resuming it later makes it react to
        // whatever address the history screen has made current.
        home.pause();
        open();
        assertEquals(2, list.getCount()); // that address moved up, not repeated
        assertEquals("南山区大冲路大冲商务中心", ((TextView) list.getChildAt(1).findViewById(R.id.histroy_address_item)).getText());
        // Only the top row, the address home located, shows the select icon that marks the current
        // address.
        assertTrue(list.getChildAt(0).findViewById(R.id.histroy_address_select_icon).isShown());
        assertFalse(list.getChildAt(1).findViewById(R.id.histroy_address_select_icon).isShown());
        // Picking row 1 starts HomeActivity and finishes this screen. GlobalData then holds that
        // row's latitude and the part of its address after "#".
        pick(screen, R.id.my_history_address_list, 1);
        next(screen, HomeActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals("大冲商务中心", GlobalData.getLastAddress());
        assertEquals("22.5416", GlobalData.getLatitude());
        home.resume(); // another shop is nearest to the picked address
        Wait.until(() -> "美宜佳(海岸城店)".equals(text(home.get(), R.id.home_shop_name)));
    }

    @Test
    public void clearAsksThenEmptiesTheHistory() throws Exception {
        open();
        // Clearing first opens a confirm dialog, and the list empties only after its sure button.
        // After that, getHistroyAddress returns null rather than an empty value.
        click(screen, R.id.location_histroy_clear_icon);
        dialogButton(R.id.dialog_sure_btn);
        assertEquals(0, list.getCount());
        assertNull(CommonUtil.getHistroyAddress());
    }
}
