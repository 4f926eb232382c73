/*
 * Stand-in for the Baidu Map SDK's SDKInitializer (not served by any registry): the map and search
 * stand-ins need no set-up, so initialize does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * Does nothing here, unlike the Baidu SDK, which sets up the map engine.
     */
    public static void initialize(Context context) {
    }
}
