/*
 * Asks the server whether the current session is still authorised and passes the answer to a
 * listener. doInBackground only resets the RestfulApi client, obtains it again and enqueues the
 * call, so it returns before the request completes. A response that can be read yields the auth
 * flag through onSuccess. An exception while reading it, or a network failure, reaches onFailure.
 */
package com.caldaza.api;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.caldaza.model.ForceLogoutResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetCheckForceLogoutTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = GetCheckForceLogoutTask.class.getSimpleName();

    private Activity mActivity;
    private Listener callback;

    public GetCheckForceLogoutTask(Activity activity, Listener callback) {
        this.mActivity = activity;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Every task in this package calls removeInstance before getInstance, so each request uses
        // the client obtained after that reset.
        RestfulApi.removeInstance();
        RestfulApi restfulApi = RestfulApi.getInstance();
        Call<ForceLogoutResponse> call = restfulApi.getCheckForceLogout();
        call.enqueue(new Callback<ForceLogoutResponse>() {
            @Override
            public void onResponse(Call<ForceLogoutResponse> call, Response<ForceLogoutResponse> response) {
                try {
                    // For a non-2xx status Retrofit's body() is null, so this line throws and the
                    // catch below reports that exception through onFailure.
                    Log.i("TAG", "responseGetCheckForceLogoutTask :" + response.body().toString());
                    if (response.isSuccessful()) {
                        // A NullPointerException anywhere along this chain also lands in the
                        // catch, so the listener gets onFailure instead of onSuccess.
                        boolean isAuth = response.body().getData().isIsAuth();
                        Log.i(TAG, "isAuth : " + isAuth);
                        if (GetCheckForceLogoutTask.this.callback != null) {
                            GetCheckForceLogoutTask.this.callback.onSuccess(isAuth);
                        }
                    } else {
                        if (GetCheckForceLogoutTask.this.callback != null) {
                            GetCheckForceLogoutTask.this.callback.onFailure(new Exception());
                        }
                    }
                } catch (Exception e) {
                    if (GetCheckForceLogoutTask.this.callback != null) {
                        GetCheckForceLogoutTask.this.callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ForceLogoutResponse> call, Throwable t) {
                if (GetCheckForceLogoutTask.this.callback != null) {
                    GetCheckForceLogoutTask.this.callback.onFailure(t);
                }
            }
        });
        return null;
    }

    //region Listener
    public interface Listener {
        void onSuccess(Boolean is_auth);

        void onFailure(Throwable throwable);
    }
    //endregion
}
