/*
 * Uploads a bitmap as a one-part multipart POST over HttpURLConnection and reports the server's
 * reply. The image is PNG-encoded in memory and written between boundary lines, with the access
 * token and app key sent as headers. The whole reply is read and decoded as UTF-8. The reply goes
 * to a local "UploadBitmap" broadcast when an activity was given, and to the Callback when one is
 * set. Everything runs synchronously in doInBackground, so the callback runs on the background
 * thread.
 */
package com.caldaza.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.caldaza.component.GameConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadBitmapTask extends AsyncTask<Void, Void, Void> {
    private String TAG = UploadBitmapTask.class.getSimpleName();

    private String url;
    private Bitmap bitmap;
    private Activity activity;
    private Callback callback;
    /**
     * With this constructor the result goes out by broadcast only, unless setCallback also adds a
     * callback.
     */
    public UploadBitmapTask (Activity activity, String url, Bitmap bitmap) {
        this.url = url;
        this.bitmap = bitmap;
        this.activity = activity;
    }

    /**
     * activity stays null here, so no broadcast is sent and getAppKey receives null.
     */
    public UploadBitmapTask (String url, Bitmap bitmap, Callback callback) {
        this.url = url;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        HttpURLConnection urlConnection = null;
        OutputStream outputStream = null;

        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // The body lines must use the same boundary as the Content-Type header: each part starts
        // with "--" plus the boundary, and the closing line adds a trailing "--".
        String boundary = "*****";

        // Seconds since the epoch; for example, 12345678 ms gives "IMG_12345.JPG", so two uploads
        // in the same second share a name.
        long timeInSeconds = System.currentTimeMillis() / 1000;
        String fileName = "IMG_" + timeInSeconds + ".JPG";

        try {
            URL requestURL = new URL(url);

            urlConnection = (HttpURLConnection) requestURL.openConnection();
            urlConnection.setDoInput(true);
            // Output must be enabled before getOutputStream, or writing the body is refused.
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);

            // Use a post method.
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // Set header for upload
            urlConnection.setRequestProperty("caldaza-token", GameConfigManager.getInstance().getAccessToken());
            urlConnection.setRequestProperty("caldaza-appkey", GameConfigManager.getInstance().getAppKey(activity));


            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] data = bos.toByteArray();

            outputStream = urlConnection.getOutputStream();

            outputStream.write((twoHyphens + boundary + lineEnd).getBytes());
            outputStream.write(("Content-Disposition: form-data; filename=\"" + fileName + "\"" + lineEnd).getBytes());
            // This blank line separates the part headers from the raw image bytes.
            outputStream.write(lineEnd.getBytes());
            outputStream.write(data);
            outputStream.write(lineEnd.getBytes());

            // Send multipart form data necessary after file data.
            outputStream.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes());

            // getInputStream sends the request and throws IOException for a 4xx or 5xx status.
            // Those replies therefore reach the catch and onFailure rather than onSuccess.
            InputStream responseStream = urlConnection.getInputStream();

            byte[] buffer = new byte[1024];
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            int bytesRead;

            // read returns -1 at end of stream; the bytes are decoded once at the end, so a
            // character split between two reads stays whole.
            while ((bytesRead = responseStream.read(buffer)) >= 0) {
                reply.write(buffer, 0, bytesRead);
            }
            String result = reply.toString("UTF-8");
            // Removes a NUL character and the rest of that line. '.' does not match line breaks,
            // so for example "ok\0junk" becomes "ok".
            result = result.replaceAll("\0.*", "");

            if (activity != null && result != null) {
                Intent intent = new Intent("UploadBitmap");
                // You can also include some extra data.
                intent.putExtra("result", result);
                LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
            }
            Log.d(TAG, "doInBackground: result " + result);
            if (callback != null) {
                // The status was already received while reading the body, so getResponseCode
                // returns it without another request.
                callback.onSuccess(urlConnection.getResponseCode(), result);
                Log.d(TAG, "doInBackground: getResponseCode: " + urlConnection.getResponseCode());
                Log.d(TAG, "doInBackground: getResponseMessage: " + urlConnection.getResponseMessage());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The callback may also receive onFailure after onSuccess, if an exception occurs
            // during the logging that follows it.
            if (callback != null) {
                callback.onFailure(ex);
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed close also calls onFailure, so the callback can hear onFailure
                    // after onSuccess or after an earlier onFailure.
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }

    public interface Callback {
        /**
         * responseCode is the HTTP status, and result is the reply text after NUL trimming.
         */
        void onSuccess(int responseCode, String result);
        void onFailure(Throwable throwable);
    }
}
