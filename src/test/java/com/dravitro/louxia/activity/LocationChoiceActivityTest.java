/*
 * Tests the location choice screen. open() waits for the three open cities, saves one past address
 * and starts the screen. close() ends all screens and puts the city code back to 340, since
 * picking a city changes it. The first test clears the history and then locates. The second
 * switches off auto location, picks a city on the city choice screen and then picks a history row.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.activity.HomeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.*;

import com.dravitro.louxia.*;
import com.dravitro.louxia.common.*;
import com.dravitro.louxia.util.CommonUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

@RunWith(ServerTestRunner.class)
public class LocationChoiceActivityTest {
    private ActivityController<LocationChoiceActivity> controller;
    private LocationChoiceActivity screen;

    @Before
    public void open() throws Exception {
        // Waits for the start's config read, so the city choice offers every open city.
        Wait.until(() -> AppConfig.findOpenCity().size() == 3);
        CommonUtil.saveHistroyAddress("南山区大冲路#大冲商务中心", "22.5416", "113.9509", "340");
        controller = start(LocationChoiceActivity.class, null);
        screen = controller.get();
    }

    @After
    public void close() throws Exception {
        closeAll();
        AppConfig.saveCityByCode("340");
    }

    @Test
    public void clearHidesTheHistoryAndLocatingSavesTheAddressAndOpensHome() throws Exception {
        click(screen, R.id.location_histroy_clear_icon);
        assertFalse(screen.findViewById(R.id.location_histroy_layout).isShown());
        // Locating shows an in-progress text. On success it shows a success text, stores the
        // located address, opens home and finishes this screen.
        click(screen, R.id.location_refresh_layout);
        assertEquals("定位中……", text(screen, R.id.location_use_baidu_result));
        Wait.until(screen::isFinishing);
        assertEquals("定位成功", text(screen, R.id.location_use_baidu_result));
        assertEquals("深圳市南山区科技园", GlobalData.getLastAddress());
        next(screen, HomeActivity.class);
    }

    @Test
    public void autoSwitchCityChoiceAndHistoryRowSetTheCurrentPlace() {
        ImageView icon = screen.findViewById(R.id.location_auto_icon);
        // One tap turns auto location off and switches the icon to its _2 drawable.
        click(screen, R.id.location_auto_layout);
        assertFalse(GlobalData.isAutoLocation());
        assertEquals(R.drawable.location_switch_icon_2, shadowOf(icon.getDrawable()).getCreatedFromResId());

        click(screen, R.id.city_choice_layout);
        // This screen is paused while the city screen is up and resumed afterwards. Picking row 1
        // sets that city, its default address and its coordinates as current.
        controller.pause();
        pick(openNext(screen, CityChoiceActivity.class), R.id.city_choice_list, 1);
        controller.resume();
        assertEquals("广州市", text(screen, R.id.city_choice_result));
        assertEquals("广州市天河区体育西路", GlobalData.getLastAddress());
        assertEquals("23.135474", GlobalData.getLatitude());

        pick(screen, R.id.my_history_address_list, 1); // the earlier address, under the city's
        // Picking the saved row makes the part of its address after "#" current and switches the
        // city code back to 340, the code it was saved with.
        assertEquals("大冲商务中心", GlobalData.getLastAddress());
        assertEquals("340", AppConfig.getCityCode());
        next(screen, HomeActivity.class);
        assertTrue(screen.isFinishing());
    }
}
