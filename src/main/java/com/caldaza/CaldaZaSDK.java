package com.caldaza;

import android.content.Context;

import com.caldaza.component.GameConfigManager;

/**
 * The SDK's entry point: a game calls init once, with its app key, before the game-server tasks.
 */
public class CaldaZaSDK {
    private static Context applicationContext;

    /**
     * Keeps the application context, not the activity, so the static field holds no activity;
     * getApplicationContext returns null until init runs.
     */
    public static void init(Context context, String appKey) {
        applicationContext = context.getApplicationContext();
        GameConfigManager.getInstance().setAppKey(appKey);
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
