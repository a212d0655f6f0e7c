/*
 * Sends a payment receipt to the server, together with the current character's area and role IDs.
 * The caller's Retrofit callback receives the raw response; doInBackground only enqueues the call.
 * Exceptions during setup, such as missing character info, are printed, and the callback is not
 * called.
 */
package com.caldaza.api;

import android.os.AsyncTask;

import com.caldaza.component.GameConfigManager;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

public class ProcessPaypalReceiptTask extends AsyncTask<Void, Void, Void> {
    private String receipt;
    private Callback<ResponseBody> callback;

    public ProcessPaypalReceiptTask(String receipt) {
        this.receipt = receipt;
    }

    public ProcessPaypalReceiptTask(String receipt, Callback<ResponseBody> callback) {
        this.receipt = receipt;
        this.callback = callback;
    }

    public void setCallback(Callback<ResponseBody> callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            String areaId = GameConfigManager.getInstance().getCharacterInfo().getAreaId();
            String roleId = GameConfigManager.getInstance().getCharacterInfo().getRoleId();
            RestfulApi.removeInstance();

            RestfulApi restfulApi = RestfulApi.getInstance();
            Call<ResponseBody> call = restfulApi.processPaypalPayment(receipt, areaId, roleId);
            // With the one-argument constructor, setCallback must run before execute, because the
            // field is read here on the background thread.
            call.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
