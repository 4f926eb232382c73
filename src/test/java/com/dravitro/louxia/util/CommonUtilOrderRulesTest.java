/*
 * Checks CommonUtil.timeIntersection: a two-range send time overlapped with shop hours gives one
 * span, running from the earliest to the latest overlapping bound.
 */
package com.dravitro.louxia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonUtilOrderRulesTest {

    /** The time popup takes one range: a city's split send hours meet the shop's hours in one. */
    @Test
    public void sendHoursMeetShopHoursAsOneRange() {
        assertEquals("09:00-21:00", CommonUtil.timeIntersection("09:00-13:00,17:00-21:00", "08:00-22:00"));
        assertEquals("09:00-13:00", CommonUtil.timeIntersection("09:00-13:00,17:00-21:00", "08:00-14:00"));
    }
}
