package com.caldaza.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Flags from the game server kept in the app's default preferences.
 */
public class Preference {

    public static void save(Context context, String key, boolean value) {
        // apply writes to disk in the background. A read right after this already sees the new
        // value from memory.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context context, String key) {
        // Removing a key that is absent does nothing.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }
}
