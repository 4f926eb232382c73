/*
 * Checks CityChoiceActivity against the open-city list the app has fetched. @Before waits for
 * three open cities, stores the located city and a current city code, then starts the screen and
 * keeps its list. @After closes every screen and resets the code to "340" for later tests. Picking
 * the located city saves it at once; picking any other city first asks in a dialog, and on confirm
 * saves the city and a default history address.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.activity.HomeSteps.*;
import static org.junit.Assert.*;

import android.widget.*;

import com.dravitro.louxia.*;
import com.dravitro.louxia.bean.HistroyAddress;
import com.dravitro.louxia.common.*;
import com.dravitro.louxia.util.CommonUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(ServerTestRunner.class)
public class CityChoiceActivityTest {
    private CityChoiceActivity screen;
    private ListView list;

    @Before
    public void open() throws Exception {
        // The open cities arrive asynchronously; a screen opened earlier would list fewer rows.
        Wait.until(() -> AppConfig.findOpenCity().size() == 3);
        GlobalData.saveLocationCity("深圳市"); // where the location stand-in puts the user
        // The current city is code 257, so the result line names it and its row (row 1) carries
        // the check icon.
        AppConfig.saveCityByCode("257");
        screen = start(CityChoiceActivity.class, null).get();
        list = screen.findViewById(R.id.city_choice_list);
    }

    @After
    public void close() throws Exception {
        closeAll();
        AppConfig.saveCityByCode("340");
    }

    @Test
    public void listsServedCitiesCurrentMarkedAndSavesThePick() {
        assertEquals("广州市", text(screen, R.id.city_choice_result));
        assertEquals(3, list.getCount());
        assertFalse(list.getChildAt(0).findViewById(R.id.histroy_address_select_icon).isShown());
        assertTrue(list.getChildAt(1).findViewById(R.id.histroy_address_select_icon).isShown());
        assertEquals("更多城市即将开通", text(screen, R.id.tip_1));
        // served: name and code of a listed city
        assertTrue(AppConfig.isServiceCity("广州市", "257"));
        assertFalse(AppConfig.isServiceCity("广州市", "340"));
        // Row 0 is the located city; picking it stores code 340 straight away.
        pick(screen, R.id.city_choice_list, 0); // the located city: saved without asking
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(screen.isFinishing());
        assertEquals("340", AppConfig.getCityCode());
    }

    @Test
    public void aCityNotLocatedAsksFirstThenItAndItsDefaultAddressAreSaved() throws Exception {
        // With 340 current, row 1 is neither current nor located, so picking it opens the
        // confirmation dialog.
        AppConfig.saveCityByCode("340");
        pick(screen, R.id.city_choice_list, 1);
        dialogButton(R.id.dialog_cancel_btn);
        // Cancelling leaves the stored city unchanged.
        assertEquals("深圳市", AppConfig.getCityName());
        pick(screen, R.id.city_choice_list, 1);
        dialogButton(R.id.dialog_sure_btn);
        assertTrue(screen.isFinishing());
        // With the in-memory config cleared, the next reads come from storage.
        AppConfig.setCityConfig(null); // read back as a new process would
        assertEquals("257", AppConfig.getCityCode());
        HistroyAddress history = CommonUtil.getHistroyAddress();
        assertEquals("广州市天河区体育西路", history.getAddresss().get(0));
        assertEquals("23.135474", history.getLatitudes().get(0));
    }
}
