package com.caldaza.utils;

import android.content.Context;

/**
 * Device facts sent to the game server.
 */
public class DeviceUtils {

    public static boolean isTablet(Context context) {
        // The line sits at 600 dp smallest width. A device at 600 dp counts as a tablet, and one
        // at 411 dp does not.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
