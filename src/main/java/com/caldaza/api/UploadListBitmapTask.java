/*
 * Uploads each bitmap of a list as its own multipart POST to one URL, off the UI thread, and
 * reports the reply to the last upload. For every bitmap, a new connection gets the token and
 * app-key headers from GameConfigManager, the PNG bytes are sent as one form part, and the whole
 * reply is read and decoded as UTF-8. After the loop, the last reply goes out as a local broadcast
 * with action "UploadBitmap" when an Activity was given. It also goes to the Callback with the
 * last connection's status code. Any exception ends the loop and goes to onFailure.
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
import java.util.ArrayList;

public class UploadListBitmapTask extends AsyncTask<Void, Void, Void> {
    private String TAG = "UploadBitmapTask";
    private String url;
    private Activity activity;
    private ArrayList<Bitmap> listBitmap;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Optional, and set by the second constructor or by setCallback. When it is null, results
     * reach only the broadcast and the log.
     */
    private Callback callback;
    public UploadListBitmapTask(Activity activity, String url, ArrayList<Bitmap> bmp) {
        this.url = url;
        this.listBitmap = bmp;
        this.activity = activity;
    }

    /**
     * With no Activity, no broadcast is sent and the app-key lookup receives a null Activity.
     */
    public UploadListBitmapTask(String url,  ArrayList<Bitmap> bmp, Callback callback) {
        this.url = url;
        this.listBitmap = bmp;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {

        URL serverUrl;
        HttpURLConnection httpUrlConnection = null;
        OutputStream outputStream = null;
        String strLineEnd = "\r\n";
        String strTwoHyphens = "--";
        String strBoundary = "*****";
        // Computed once per run, so every uploaded part carries the same file name.
        long curTime = System.currentTimeMillis() / 1000;
        String strFileName = "IMG_" + curTime + ".JPG";

        try {
            serverUrl = new URL(url);
            String jsonDataStr = "";

            for (int i = 0; i < listBitmap.size(); i++) {
                // Cleared for each image, so after the loop only the last reply remains; an empty
                // list leaves it empty.
                jsonDataStr="";
                // The previous image's stream and connection are closed before the next opens.
                if (httpUrlConnection != null) {
                    outputStream.close();
                    httpUrlConnection.disconnect();
                }
                httpUrlConnection = (HttpURLConnection) serverUrl.openConnection();

                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setUseCaches(false);

                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
                httpUrlConnection.setRequestProperty("Content-Type",
                        "multipart/form-data;boundary=" + strBoundary);
                httpUrlConnection.setRequestProperty("caldaza-token", GameConfigManager.getInstance().getAccessToken());
                httpUrlConnection.setRequestProperty("caldaza-appkey", GameConfigManager.getInstance().getAppKey(activity));

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 100 does not change the bytes.
                listBitmap.get(i).compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bitmapbyte = baos.toByteArray();

                // The finally block closes and disconnects the last image's stream and connection.
                outputStream = httpUrlConnection.getOutputStream();
                // The body is a boundary line, a Content-Disposition line, a blank line, the image
                // bytes, a line end, then the closing boundary with a trailing "--". The part has
                // no name or Content-Type header.
                outputStream.write((strTwoHyphens + strBoundary + strLineEnd).getBytes());
                outputStream.write(("Content-Disposition: form-data; filename=\""
                        + strFileName + "\"" + strLineEnd).getBytes());
                outputStream.write(strLineEnd.getBytes());
                outputStream.write(bitmapbyte);
                outputStream.write(strLineEnd.getBytes());
                outputStream.write((strTwoHyphens + strBoundary + strTwoHyphens + strLineEnd).getBytes());
                // Reading the reply is what completes the request. A status of 400 or more makes
                // this throw, which ends the whole loop in the catch.
                InputStream in = httpUrlConnection.getInputStream();
                byte[] data = new byte[1024];

                int bytesRead = 0;
                // Decoded once at the end, so a character split between two reads stays whole.
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                while ((bytesRead = in.read(data)) >= 0) {
                    reply.write(data, 0, bytesRead);
                }
                String output = reply.toString("UTF-8");
                // Drops each NUL and the rest of its line, e.g. a reply "{}" followed by NUL
                // padding becomes "{}".
                jsonDataStr = output.replaceAll("\0.*", "");
            }
            if(activity!=null && jsonDataStr!=null) {
                Intent intent = new Intent("UploadBitmap");
                intent.putExtra("result", jsonDataStr);
                LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
            }
            Log.d(TAG, "doInBackground: result " + jsonDataStr);
            if(callback != null){
                // The status code and the payload both come from the last image's request; earlier
                // replies are not reported.
                callback.onSuccess(httpUrlConnection.getResponseCode(),jsonDataStr);
                Log.e(TAG, "doInBackground: getResponseCode: " + httpUrlConnection.getResponseCode());
                Log.e(TAG, "doInBackground: getResponseMessage: " + httpUrlConnection.getResponseMessage());
            }

        } catch (Exception e) {
            e.printStackTrace();
            if(callback != null){
                callback.onFailure(e);
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A close failure is reported on top of any earlier onSuccess or onFailure
                    // call.
                    if(callback != null){
                        callback.onFailure(e);
                    }
                }
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Both methods are called from doInBackground, so they run on the task's background thread,
     * not the UI thread.
     */
    public interface Callback{
        void onSuccess(int code, String payload);
        void onFailure(Throwable throwable);
    }
}
