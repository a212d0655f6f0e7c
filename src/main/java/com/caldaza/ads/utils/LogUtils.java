/*
 * Writes debug-level lines to logcat, under the caller's tag or a fixed one.
 */
package com.caldaza.ads.utils;

import android.content.Context;
import android.util.Log;

/**
 * Debug logging for the ads code.
 */
public class LogUtils {
    private static final String TAG = "CaldaZaAds";

    public static void log(Context context, String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(Context context, String msg) {
        Log.d(TAG, msg);
    }
}
