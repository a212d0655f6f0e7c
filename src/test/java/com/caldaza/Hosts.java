/*
 * Test helpers that start and stop a MockWebServer while the caldaza.server system property holds
 * its base URL. They also drive the Robolectric main looper until a condition holds, and build PNG
 * and GIF bodies for image requests.
 */
package com.caldaza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import javax.imageio.ImageIO;

/**
 * Plays the servers with MockWebServer through the caldaza.server setting, and waits for the
 * main looper's answers.
 */
public final class Hosts {

    public static MockWebServer start() throws IOException {
        MockWebServer server = new MockWebServer();
        server.start();
        // The property is set after start, so the URL carries the port the server actually bound.
        System.setProperty("caldaza.server", server.url("/").toString());
        return server;
    }

    public static void stop(MockWebServer server) throws IOException {
        // Clearing before shutdown means later code stops getting this server's URL even if
        // shutdown throws.
        System.clearProperty("caldaza.server");
        server.shutdown();
    }

    /**
     * Runs the main looper in short steps until the condition holds, for ten seconds at most.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Each pass runs posted main-looper work, then sleeps 20 ms so background network threads
        // can deliver; the last idle and the check also run after the ten-second limit, so a late
        // answer still counts.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static Buffer png(int width, int height) {
        // A solid blue ARGB bitmap compressed as PNG at quality 100.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Buffer().write(out.toByteArray());
    }

    public static Buffer gif(int width, int height) {
        Buffer gif = new Buffer();
        try {
            // An all-black RGB image written as GIF by ImageIO, since a new BufferedImage's pixels
            // are all zero.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "gif", gif.outputStream());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return gif;
    }
}
