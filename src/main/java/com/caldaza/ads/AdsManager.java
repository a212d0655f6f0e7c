/*
 * Holds an API key and user id in static fields shared across the process, and reports an install
 * once per stored preference flag.
 */
package com.caldaza.ads;

import android.content.Context;

import com.caldaza.ads.utils.NetUtils;
import com.caldaza.ads.utils.SharedPreferenceUtils;

public class AdsManager {
    private static final String PREFS_FIRST_LAUNCH = "first_launch";
    private static String apiKey;
    private static String userId;

    public static void setApiKey(String apiKey) {
        AdsManager.apiKey = apiKey;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void setUserId(String userId) {
        AdsManager.userId = userId;
    }

    public static String getUserId() {
        return userId;
    }

    // Reports the install once, on the first launch only
    public static void startTracking(Context context) {
        try {
            // Defaults to true when nothing is stored, so a fresh install posts.
            boolean isFirstLaunch = SharedPreferenceUtils.getBooleanValue(context, PREFS_FIRST_LAUNCH, true);
            if (isFirstLaunch) {
                NetUtils.postAsyc(context, "https://ads.game-studio.example/api/mnzx0jfo8c/ts1_locjwl40", false);
                // Saved right after the post call returns, whatever the server replies. If
                // anything before it throws, the empty catch hides it and the next call tries
                // again.
                SharedPreferenceUtils.saveBooleanValue(context, PREFS_FIRST_LAUNCH, false);
            }
        } catch (Exception e) {
        }
    }
}
