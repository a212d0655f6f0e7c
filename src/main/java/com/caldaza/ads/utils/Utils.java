package com.caldaza.ads.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

/**
 * Helpers shared by the ad views: images, sizes and other apps.
 */
public class Utils {

    public static Bitmap getBitmapfromBytes(byte[] bytes) {
        // BitmapFactory returns null for bytes it cannot decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The bitmap's size, shrunk to fit inside the screen when it is larger, keeping its ratio.
     */
    public static float[] getProperSizeForIntertitialImage(Context context, Bitmap bitmap) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // min with 1 never enlarges: a 2000×1000 bitmap on a 1080×1920 screen gives min(0.54,
        // 1.92) = 0.54, so 1080×540.
        float scale = Math.min(1f, Math.min(metrics.widthPixels / width, metrics.heightPixels / height));
        return new float[]{width * scale, height * scale};
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the installed app, or else the url (its store page). A null url, or one that no app
     * opens, opens nothing.
     */
    public static void launchApplication(Activity activity, String packageName, String url) {
        Intent intent = null;
        if (isPackageInstalled(activity, packageName)) {
            // Null for an app with no launcher activity; the url is then used.
            intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        try {
            if (intent == null) {
                // Uri.parse throws on a null url, which lands in the catch below.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            // Also catches ActivityNotFoundException when no app opens the url.
            e.printStackTrace();
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to whole pixels: 16 dp at density 2.625 gives 42 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
