/*
 * Checks CommonUtil's phone and empty-text checks and its price text helpers.
 */
package com.dravitro.louxia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.dravitro.louxia.ServerTestRunner;

@RunWith(ServerTestRunner.class)
public class CommonUtilTest {

    @Test
    public void inputChecks() {
        // Eleven digits starting with 1 pass; ten digits, a leading 2 or a letter fail.
        assertTrue(CommonUtil.isMobileNO("13800138000"));
        assertFalse(CommonUtil.isMobileNO("1380013800"));
        assertFalse(CommonUtil.isMobileNO("23800138000"));
        assertFalse(CommonUtil.isMobileNO("1380013800a"));
        assertTrue(CommonUtil.isEmpty(null));
        assertTrue(CommonUtil.isEmpty(""));
        assertFalse(CommonUtil.isEmpty("a"));
    }

    @Test
    public void priceTexts() {
        // subZeroAndDot drops trailing zeros and then a bare dot, but keeps zeros before the dot,
        // as "50" shows.
        assertEquals("5", CommonUtil.subZeroAndDot("5.0"));
        assertEquals("5.5", CommonUtil.subZeroAndDot("5.50"));
        assertEquals("50", CommonUtil.subZeroAndDot("50"));
        assertEquals("12", CommonUtil.formatPrice(12.0));
        assertEquals("12.5", CommonUtil.formatPrice(12.5));
        // As a double, 0.1 + 0.2 is 0.30000000000000004; formatPrice still gives 0.3.
        assertEquals("0.3", CommonUtil.formatPrice(0.1 + 0.2));
        assertEquals("3.25", CommonUtil.formatPrice(3.25));
    }
}
