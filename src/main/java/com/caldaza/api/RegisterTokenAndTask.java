/*
 * Registers a push token with two backends in turn, blocking the background thread on each call.
 * The first call sends user and token through getInstance(true); the second sends only the token
 * through getInstance(false). removeInstance before each call makes each one use the client
 * obtained after a reset.
 */
package com.caldaza.api;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class RegisterTokenAndTask extends AsyncTask<Void, Void, Void> {

    private String regId;
    private String userId;

    public RegisterTokenAndTask(String userId, String regId) {
        this.regId = regId;
        this.userId = userId;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            RestfulApi.removeInstance();

            RestfulApi restfulApi = RestfulApi.getInstance(true);
            Call<ResponseBody> call = restfulApi.saveFCM(this.userId, this.regId);
            // Responses are not inspected, so an HTTP error still continues to the second call. An
            // IOException here skips that second call.
            call.execute();

            // Also register the token with the old server
            RestfulApi.removeInstance();

            RestfulApi restfulApi2 = RestfulApi.getInstance(false);
            Call<ResponseBody> call2 = restfulApi2.saveFCMOld(this.regId);
            call2.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
