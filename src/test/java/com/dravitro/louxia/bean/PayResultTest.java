/*
 * Checks that PayResult reads semicolon-separated key={value} parts in any order, keeps the braces
 * inside result, and gives null for a part that is missing.
 */
package com.dravitro.louxia.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayResultTest {

    @Test
    public void readsEachPartInAnyOrderAndNullForAMissingOne() {
        PayResult r = new PayResult("memo={处理中};resultStatus={8000};result={partner=\"2088\"&sign={x}}");
        assertEquals("8000 处理中 partner=\"2088\"&sign={x}", r.getResultStatus() + " " + r.getMemo() + " " + r.getResult());
        r = new PayResult("resultStatus={6001}");
        assertEquals("6001 null", r.getResultStatus() + " " + r.getMemo());
    }
}
