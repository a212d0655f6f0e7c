/*
 * Decodes GIF bytes with Glide's StandardGifDecoder and loops the frames on the main thread.
 * setBytes stops any running loop and loads a new decoder, startAnimation shows a frame at once,
 * and nextFrame reposts itself after each frame's own delay until the view is detached or new
 * bytes arrive.
 */
package com.caldaza.ads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

/**
 * Image view that plays GIF bytes frame by frame, each frame for its own delay.
 */
public class GifImageView extends ImageView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StandardGifDecoder decoder;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // Advancing before reading makes the first run show frame 0, since a freshly read
            // decoder points before it.
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame != null) {
                setImageBitmap(frame);
            }
            // A zero or tiny delay becomes 10 ms, so the loop never reposts itself with no wait on
            // the main thread.
            handler.postDelayed(this, Math.max(decoder.getNextDelay(), 10));
        }
    };

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        handler.removeCallbacks(nextFrame);
        decoder = new StandardGifDecoder(new FrameBitmapProvider());
        decoder.read(bytes);
    }

    public void startAnimation() {
        handler.removeCallbacks(nextFrame);
        // With no decoder or no frames nothing starts; removing callbacks first keeps a repeated
        // call from running two loops at once.
        if (decoder != null && decoder.getFrameCount() > 0) {
            nextFrame.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(nextFrame);
    }

    /**
     * Hands out a fresh bitmap or array on every request and keeps nothing on release, so reuse is
     * left to the garbage collector.
     */
    private static class FrameBitmapProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
