/*
 * Declares a broadcast receiver whose onReceive ignores every intent, reading neither context nor
 * intent.
 */
package com.caldaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {
    private final String TAG = InstallReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
