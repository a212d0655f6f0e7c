/*
 * Marks items as read on the server with a blocking call on the background thread, ignoring the
 * response; only an IOException is caught and printed.
 */
package com.caldaza.api;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class SaveReadTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            RestfulApi.removeInstance();
            RestfulApi restfulApi = RestfulApi.getInstance();
            Call<ResponseBody> call = restfulApi.saveRead();
            call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
