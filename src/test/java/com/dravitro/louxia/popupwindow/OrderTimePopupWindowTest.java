/*
 * Opens OrderTimePopupWindow at a set clock time and reads the labels its date and time wheels
 * offer. It then presses confirm and checks what the listener receives: display text, time range
 * and a default flag. OrderSteps.clockAt must run before the popup is built, and the clock is
 * reset after each test.
 */
package com.dravitro.louxia.popupwindow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.dravitro.louxia.*;
import com.dravitro.louxia.activity.OrderSteps;
import com.dravitro.louxia.view.wheel.views.WheelView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.*;

/** Days and slots offered for a shop open 09:30-21:00, by the time of day. */
@RunWith(ServerTestRunner.class)
public class OrderTimePopupWindowTest {
    private OrderTimePopupWindow popup;
    /**
     * Collects show, time and isDefault from each confirm in order, so one confirm gives a
     * three-item list.
     */
    private final List<Object> chosen = new ArrayList<>();

    @After
    public void reset() {
        OrderSteps.clockReset();
    }

    private void openAt(int h, int m) {
        openAt(h, m, "09:30-21:00");
    }

    private void openAt(int h, int m, String hours) {
        OrderSteps.clockAt(h, m);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        popup = new OrderTimePopupWindow(host, host.getWindow().getDecorView(), hours);
        popup.setOnOrderTimeListener((show, time, isDefault) -> chosen.addAll(Arrays.asList(show, time, isDefault)));
    }

    /** The items of a wheel, read at its centre while it is turned. */
    private String items(int wheelId) {
        WheelView wheel = (WheelView) popup.findViewById(wheelId);
        List<CharSequence> items = new ArrayList<>();
        wheel.setCurrentItem(0);
        // Steps the wheel until setCurrentItem no longer moves it, which happens past the last
        // item, and reads the centre child's text at each step.
        for (int i = 0; wheel.getCurrentItem() == i; wheel.setCurrentItem(++i)) {
            items.add(((TextView) wheel.getChildAt(wheel.getChildCount() / 2)).getText());
        }
        wheel.setCurrentItem(0);
        return items.toString();
    }

    @Test
    public void inBusinessHoursTodayOffersWithinAnHourThenSlotsFromTheNextFullOrHalfHour() {
        openAt(14, 45);
        assertEquals("[今天, 明天, 后天]", items(R.id.wheel_date));
        assertEquals("[一小时内送达, 15:00~16:00, 16:00~17:00, 17:00~18:00, 18:00~19:00, 19:00~20:00, 20:00~21:00]",
                items(R.id.wheel_time));
        popup.findViewById(R.id.popup_window_confirm_btn).performClick();
        // Confirming the first item, the within-an-hour choice, gives an empty time and isDefault
        // true.
        assertEquals("[一小时内送达, , true]", chosen.toString());
    }

    @Test // closing at 21:50: the slot starting at 21:00 ends at closing time
    public void theLastSlotTodayEndsAtClosingTime() {
        openAt(20, 40, "09:30-21:50");
        assertEquals("[一小时内送达, 21:00~21:50]", items(R.id.wheel_time));
    }

    @Test
    public void lessThanAnHourBeforeClosingOnlyLaterDaysFromOpening() {
        openAt(20, 30);
        // At 20:30 less than an hour remains before 21:00, so today is not offered.
        assertEquals("[明天, 后天]", items(R.id.wheel_date));
        ((WheelView) popup.findViewById(R.id.wheel_time)).setCurrentItem(11);
        // Index 11 is eleven hours on from the first slot 09:30~10:30, which gives 20:30~21:00.
        popup.findViewById(R.id.popup_window_confirm_btn).performClick();
        // Tomorrow's date is taken as now plus 86,400,000 ms, which is 24 hours.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(new Date().getTime() + 86400000L));
        assertEquals("[明天\t\t20:30~21:00, " + day + " 20:30:00|" + day + " 21:00:00, false]", chosen.toString());
        assertEquals("09:30~10:30", items(R.id.wheel_time).substring(1, 12));
    }
}
