/*
 * Builds random MAC-style text. Each call gives a new value, so a caller that needs a stable id
 * has to keep the first one.
 */
package com.dravitro.louxia.util;

import java.util.Random;

/**
 * A made-up MAC address, used as device id when Wi-Fi gives none.
 */
public class RandomMacAddress {

    /** Six random bytes as two-digit uppercase hex joined by sep, e.g. "3A:0F:...". */
    public static String getMacAddrWithFormat(String sep) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            // nextInt(256) gives 0–255, which is always two hex digits: 10 gives "0A".
            sb.append(String.format("%02X", random.nextInt(256)));
        }
        return sb.toString();
    }
}
