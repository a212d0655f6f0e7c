/*
 * Posts a client event string to the server and only logs the outcome. The call is enqueued, so
 * doInBackground returns at once, and no result reaches the caller.
 */
package com.caldaza.api;

import android.os.AsyncTask;
import android.util.Log;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SaveEventClientTask extends AsyncTask<Void, Void, Void> {
    private static String TAG = SaveEventClientTask.class.getSimpleName();

    private String data;

    public SaveEventClientTask(String data) {
        this.data = data;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            RestfulApi.removeInstance();
            RestfulApi restfulApi = RestfulApi.getInstance();
            Call<ResponseBody> call = restfulApi.saveEventClient(data);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // For an error status body() is null, so toString throws. The catch just
                        // prints the exception.
                        Log.d(TAG, "onResponse save Event Client: " + response.body().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(TAG, "onFailure save Event Client");
                }
            });
        } catch (Exception e) {
            // Exceptions while creating the request are printed and otherwise ignored.
            e.printStackTrace();
        }

        return null;
    }
}
