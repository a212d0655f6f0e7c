package com.caldaza.ads.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.caldaza.ads.views.GifImageView;

/**
 * Puts banner bytes, a still image or a GIF, on an image view and tells their size.
 */
public class GifUtils {

    public static boolean isGif(byte[] bytes) {
        // "GIF8" matches both GIF87a and GIF89a.
        return bytes != null && bytes.length >= 4
                && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == '8';
    }

    /**
     * Returns {width, height} in pixels. A still image is decoded (and fitted to the screen when
     * scale is set); a GIF plays on the view at the size its header gives. A null view only
     * measures.
     */
    public static float[] loadBytesToGifImage(Activity activity, byte[] bytes, GifImageView view, boolean scale) {
        if (isGif(bytes)) {
            if (view != null) {
                view.setBytes(bytes);
                view.startAnimation();
            }
            // The logical screen size follows the "GIF8Xa" signature, little-endian.
            float width = (bytes[6] & 0xff) | (bytes[7] & 0xff) << 8;
            float height = (bytes[8] & 0xff) | (bytes[9] & 0xff) << 8;
            return new float[]{width, height};
        }
        Bitmap bitmap = Utils.getBitmapfromBytes(bytes);
        float[] size = new float[]{bitmap.getWidth(), bitmap.getHeight()};
        if (scale) {
            // Fitted to the screen, so a 2000×1000 image on a 1080×1920 screen becomes 1080×540.
            size = Utils.getProperSizeForIntertitialImage(activity, bitmap);
            // (int) drops the fractions of the fitted size.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) size[0], (int) size[1], true);
        }
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
        return size;
    }
}
