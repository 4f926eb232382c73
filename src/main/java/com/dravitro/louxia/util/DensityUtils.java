/*
 * Reads screen width, density and resolution from display metrics, and builds model and OS texts
 * for request URLs. Those two texts pass through urlSafe, so "Model X" becomes "Model_X".
 */
package com.dravitro.louxia.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dravitro.louxia.App;

/**
 * Screen metrics and device descriptions. The no-arg values go unencoded into request URLs, so
 * any character other than letters, digits, '.', '_' and '-' becomes '_'.
 */
public class DensityUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** e.g. "1080*1920". */
    public static String getResolution() {
        DisplayMetrics dm = App.getContext().getResources().getDisplayMetrics();
        // Pixel size in the current orientation, as the display metrics report it.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getPhoneModel() {
        return urlSafe(Build.MODEL);
    }

    /** e.g. "Android5.1". */
    public static String getSystem() {
        return urlSafe("Android" + Build.VERSION.RELEASE);
    }

    private static String urlSafe(String s) {
        // String.valueOf turns null into the text "null" instead of failing.
        return String.valueOf(s).replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
