/*
 * Thin wrapper over one private SharedPreferences file, looked up by name on every call. Writes
 * use apply, so later reads in this process see them at once while the disk write happens in the
 * background.
 */
package com.dravitro.louxia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All app settings live in one SharedPreferences file.
 */
public class PreferencesUtils {

    private static final String PREFS_NAME = "louxia";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or null when absent. */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    /** A null value removes the key. */
    public static void putString(Context context, String key, String value) {
        // apply returns without waiting for the disk and reports no failure. The same holds for
        // the other writers below.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
