/*
 * Starts the welcome screen through HomeSteps and checks that its pager has three guide pages,
 * each showing its own drawable when made current.
 */
package com.dravitro.louxia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.dravitro.louxia.*;

import org.junit.*;
import org.junit.runner.RunWith;

@RunWith(ServerTestRunner.class)
public class WelcomeActivityTest {

    @After
    public void close() throws Exception {
        HomeSteps.closeAll();
    }

    @Test
    public void swipesThroughTheThreeGuidePages() {
        ViewPager pager = HomeSteps.start(WelcomeActivity.class, null).get().findViewById(R.id.welcome_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        int[] pages = {R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3};
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i); // where a swipe ends
            boolean shown = false;
            // The pager keeps neighbouring pages as children too, so one child with the page's
            // background resource is enough, at whatever index.
            for (int c = 0; c < pager.getChildCount(); c++) {
                shown |= shadowOf(pager.getChildAt(c).getBackground()).getCreatedFromResId() == pages[i];
            }
            assertTrue(shown);
        }
    }
}
