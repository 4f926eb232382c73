/*
 * Checks that HistoryUtil under key "h" keeps at most ten entries, newest first. Eleven adds drop
 * k1, and adding an existing k5 again moves it to the front instead of repeating it.
 */
package com.dravitro.louxia.util;

import static org.junit.Assert.*;

import com.dravitro.louxia.ServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

@RunWith(ServerTestRunner.class)
public class HistoryUtilTest {

    @Test
    public void historyKeepsTheTenNewestFirstWithoutRepeats() {
        HistoryUtil.clearAll("h");
        for (int i = 1; i <= 11; i++) HistoryUtil.modifyHistory("k" + i, "h");
        assertEquals(Arrays.asList("k11", "k10", "k9", "k8", "k7", "k6", "k5", "k4", "k3", "k2"), HistoryUtil.getHistory("h"));
        HistoryUtil.modifyHistory("k5", "h");
        assertEquals(Arrays.asList("k5", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2"), HistoryUtil.getHistory("h"));
    }
}
