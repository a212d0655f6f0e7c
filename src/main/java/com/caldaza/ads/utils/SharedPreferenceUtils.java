/*
 * Reads and writes booleans in one private preferences file shared by every key.
 */
package com.caldaza.ads.utils;

import android.content.Context;

/**
 * Flags the ads code keeps between launches.
 */
public class SharedPreferenceUtils {
    private static final String PREFS_NAME = "caldaza_ads";

    public static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void saveBooleanValue(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
