// Stand-in for the AppsFlyer 4.x SDK's AppsFlyerLib (the SDK is not served): the conversion
// listener, the SDK's preference store and the hand-over of an app-open attribution. It has no
// anonymous class, whose class file would clash with the project's AppsFlyerLib$1.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    static final String PREFS_NAME = "appsflyer-data";

    /**
     * The game's conversion listener, if it set one.
     */
    static AppsFlyerConversionListener ˏॱ;

    static void access$5000(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    static void access$6600(Map<String, String> attributionData) {
        if (ˏॱ != null) {
            ˏॱ.onAppOpenAttribution(attributionData);
        }
    }
}
