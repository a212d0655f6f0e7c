package com.caldaza.ads.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen facts the ad layouts are sized from.
 */
public class DeviceUtils {
    private static int realScreenWidth;

    /**
     * Keeps the real screen width in pixels, decorations included.
     */
    public static void saveMarResolution(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bars, which getMetrics leaves out.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        realScreenWidth = metrics.widthPixels;
    }

    public static int getRealScreenWidthInPixels(Activity activity) {
        // Measures again on every call, so the width follows rotation.
        saveMarResolution(activity);
        return realScreenWidth;
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2), as OrientationState has
     * them.
     */
    public static int getScreenOrientation(Context context) {
        // Configuration.ORIENTATION_UNDEFINED (0) is also possible.
        return context.getResources().getConfiguration().orientation;
    }

    public static float getDensity(Context context) {
        // 1.0 at 160 dpi, 2.0 at 320 dpi.
        return context.getResources().getDisplayMetrics().density;
    }
}
