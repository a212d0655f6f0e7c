/*
 * Fetches the in-game notification list for the device type and hands the parsed list to a
 * listener. doInBackground resets the RestfulApi client and enqueues the request with a tablet
 * flag. The response callback decodes the body, parses it with IngameNoti.parse and calls
 * onSuccess. An error status, a parse exception or a network failure calls onFailure.
 */
package com.caldaza.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.caldaza.CaldaZaSDK;
import com.caldaza.model.EncodedResponse;
import com.caldaza.model.IngameNoti;
import com.caldaza.utils.DeviceUtils;
import com.caldaza.utils.EncryptionUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetIngameNotificationTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = GetIngameNotificationTask.class.getSimpleName();

    private Listener callback;
    private Activity mActivity;
    public GetIngameNotificationTask(Activity activity, Listener callback) {
        this.callback = callback;
        this.mActivity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            Context c = CaldaZaSDK.getApplicationContext();

            EncryptionUtils.getSignedString(c);

            RestfulApi.removeInstance();

            RestfulApi restfulApi = RestfulApi.getInstance();
            // The server receives 1 for a tablet and 0 otherwise.
            int tablet = DeviceUtils.isTablet(c) ? 1 : 0;

            Call<EncodedResponse> call = restfulApi.getIngameNotiList(tablet);
            call.enqueue(new Callback<EncodedResponse>() {
                @Override
                public void onResponse(Call<EncodedResponse> call, Response<EncodedResponse> response) {
                    try {
                        if (response.isSuccessful()) {
                            // The body is read only on success. Any exception from decoding or
                            // parsing goes to the catch and onFailure.
                            String newsResponse = response.body().getDecodedData();
                            Log.e(TAG, "response :" + newsResponse);

                            ArrayList<IngameNoti> listNoti = IngameNoti.parse(newsResponse);

                            if (GetIngameNotificationTask.this.callback != null) {
                                GetIngameNotificationTask.this.callback.onSuccess(listNoti);
                            }
                        } else {
                            if (GetIngameNotificationTask.this.callback != null) {
                                GetIngameNotificationTask.this.callback.onFailure(new Exception());
                            }
                        }
                    } catch (Exception e) {
                        if (GetIngameNotificationTask.this.callback != null) {
                            GetIngameNotificationTask.this.callback.onFailure(e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<EncodedResponse> call, Throwable t) {
                    Log.e("TAG", "failed :" + t.getMessage());
                    if (GetIngameNotificationTask.this.callback != null) {
                        GetIngameNotificationTask.this.callback.onFailure(t);
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building the request is only printed. The listener then gets
            // neither onSuccess nor onFailure.
            e.printStackTrace();
        }

        return null;
    }

    //region Listener
    public interface Listener {
        void onSuccess(ArrayList<IngameNoti> listNoti);

        void onFailure(Throwable throwable);
    }
    //endregion
}
