/*
 * After login, fetches a signed profile-and-settings payload, spreads its parts across
 * GameConfigManager, Preference and NotificationUtils, and returns a UserInfo to the listener.
 * doInBackground signs the app key, resets the RestfulApi client and enqueues the request; all
 * parsing happens later in the response callback. Settings are applied only when the payload's
 * saveLogin reads as "true" or "1"; otherwise onSuccess receives null. A 403 with an error body
 * asks the listener to log out. Other statuses, JSON errors, other exceptions and network failures
 * go to onFailure.
 */
package com.caldaza.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.caldaza.CaldaZaSDK;
import com.caldaza.component.GameConfigManager;
import com.caldaza.model.EncodedResponse;
import com.caldaza.model.MobMenu;
import com.caldaza.model.MobPopup;
import com.caldaza.model.NtfModel;
import com.caldaza.model.TimerData;
import com.caldaza.model.UserInfo;
import com.caldaza.utils.EncryptionUtils;
import com.caldaza.utils.NotificationUtils;
import com.caldaza.utils.Preference;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetInfoAfterAuthenTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = GetInfoAfterAuthenTask.class.getName();

    private Listener callback;

    public GetInfoAfterAuthenTask(Listener callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Context c = CaldaZaSDK.getApplicationContext();
        // The signed string is passed as the request's only argument.
        String appKeyEncrypted = EncryptionUtils.getSignedString(c);

        RestfulApi.removeInstance();
        RestfulApi restfulApi = RestfulApi.getInstance();
        Call<EncodedResponse> call = restfulApi.getInfoAfterAuthen(appKeyEncrypted);
        call.enqueue(new Callback<EncodedResponse>() {
            @Override
            public void onResponse(Call<EncodedResponse> call, Response<EncodedResponse> response) {
                try {
                    Context c = CaldaZaSDK.getApplicationContext();
                    // Stays null unless saveLogin passes and a userInfo key is present, and
                    // onSuccess receives it either way.
                    UserInfo userInfo = null;

                    Log.d("TAG", "code : " + response.code());
                    // Only an exact 200 with a body is parsed. Other 2xx codes, such as 204, fall
                    // through to the generic onFailure branch.
                    if (response.code() == 200 && response.body() != null) {
                        String responseString = response.body().getDecodedData();

                        try {
                            JSONObject userInfoObj = new JSONObject(responseString);
                            Log.d(TAG, "onResponse: " + userInfoObj);

                            if (userInfoObj.has("saveLogin")) {
                                String saveLogin = userInfoObj.getString("saveLogin");
                                // getString turns a JSON true into "true" and a number 1 into "1",
                                // so both pass. Any other value, such as false, 0 or "yes", skips
                                // every setting below.
                                if (saveLogin.equals("true") || saveLogin.equals("1")) {
                                    if (userInfoObj.has("userInfo")) {
                                        userInfo = UserInfo.parse(userInfoObj.getString("userInfo"));
                                    }

                                    // parse ntf
                                    if (userInfoObj.has("ntf")) {
                                        // The value is read as a string and parsed again. This
                                        // works whether the server sends an array or a string
                                        // holding one.
                                        String ntfsString = userInfoObj.getString("ntf");
                                        JSONArray ntfsJsonArray = new JSONArray(ntfsString);

                                        ArrayList<NtfModel> listNtfs = new ArrayList<>();

                                        for (int i = 0; i < ntfsJsonArray.length(); i++) {
                                            JSONObject jObject = ntfsJsonArray.getJSONObject(i);
                                            // Entries lacking id or noti, or with noti false, are
                                            // skipped. title has no presence check, so a missing
                                            // title throws JSONException and aborts the whole
                                            // parse into onFailure.
                                            if (jObject.has("id") && jObject.has("noti") && jObject.getBoolean("noti")) {
                                                NtfModel ntfModel = new NtfModel();
                                                ntfModel.setId(jObject.getInt("id"));
                                                ntfModel.setTitle(jObject.getString("title"));
                                                ntfModel.setNoti(jObject.getBoolean("noti"));
                                                listNtfs.add(ntfModel);

                                                // Each accepted entry is stored right away and sets
                                                // the unread flag.
                                                NotificationUtils.addNtf(c, ntfModel);
                                                GameConfigManager.getInstance().setHasUnreadNotifications(true);
                                            }
                                        }

                                        // The loop's list is replaced by everything
                                        // NotificationUtils has stored. For example, a response
                                        // with no new entries but two stored ones still sets
                                        // unread and hands both to setListNtfFromAfterAuth.
                                        listNtfs = NotificationUtils.getNtfs(c);

                                        if (listNtfs.size() > 0) {
                                            GameConfigManager.getInstance().setHasUnreadNotifications(true);
                                        }

                                        NotificationUtils.setListNtfFromAfterAuth(listNtfs);
                                    }

                                    // parse mob menu
                                    if (userInfoObj.has("menu")) {
                                        MobMenu mobMenu = MobMenu.parse(userInfoObj.getString("menu"));
                                        GameConfigManager.getInstance().setMobMenu(mobMenu);
                                    } else {
                                        // A missing menu clears the one from a previous session
                                        // rather than keeping it.
                                        GameConfigManager.getInstance().clearMobMenu();
                                    }

                                    // parse dashboard flag
                                    if (userInfoObj.has("enable_dashboard")) {
                                        boolean isEnabled = userInfoObj.getBoolean("enable_dashboard");
                                        Preference.save(c, "shared_pref_db_enabled", isEnabled);
                                    } else {
                                        // Removing the key when it is absent keeps an older saved
                                        // value from outliving this response; show_ads below
                                        // follows the same pattern.
                                        Preference.remove(c, "shared_pref_db_enabled");
                                    }

                                    // show quangcao
                                    if (userInfoObj.has("show_qc")) {
                                        int value = userInfoObj.getInt("show_qc");
                                        // Any nonzero value enables ads; for example, 2 gives true
                                        // and 0 gives false.
                                        boolean isShowQC = value != 0;

                                        Preference.save(c, "shared_pref_show_ads", isShowQC);
                                        GameConfigManager.getInstance().setShow_qc(isShowQC);
                                    } else {
                                        // Only the preference is removed here; GameConfigManager's
                                        // flag keeps whatever it held before.
                                        Preference.remove(c, "shared_pref_show_ads");
                                    }

                                    //parse timer data
                                    if (userInfoObj.has("enable_timer")) {
                                        // optBoolean accepts true or the string "true" and falls
                                        // back to false. userInfo is dereferenced here, so if no
                                        // userInfo key was parsed, this throws a
                                        // NullPointerException. That exception is not a
                                        // JSONException, so it reaches the outer catch and
                                        // onFailure.
                                        boolean isTimerEnable = userInfoObj.optBoolean("enable_timer");
                                        userInfo.setEnableTimer(isTimerEnable);

                                        if (isTimerEnable) {
                                            // optJSONArray yields null when timer is absent or is
                                            // not an array, and that value goes to TimerData.parse
                                            // unchanged.
                                            JSONArray timerJsArr = userInfoObj.optJSONArray("timer");
                                            TimerData timerData = TimerData.parse(timerJsArr);
                                            userInfo.setTimerData(timerData);
                                        }
                                    }

                                    //parse pop
                                    if (userInfoObj.has("pop")) {
                                        // The inner catch keeps a malformed pop from failing the
                                        // whole response. It stores a hidden popup with an empty
                                        // link instead.
                                        try {
                                            JSONObject jsonObject = userInfoObj.getJSONObject("pop");
                                            boolean is_show = jsonObject.getBoolean("is_show");
                                            String link = jsonObject.getString("link");
                                            Log.d(TAG, "is_show: " + is_show);
                                            Log.d(TAG, "link: " + link);
                                            MobPopup popup = new MobPopup(link, is_show);
                                            GameConfigManager.getInstance().setMobPopup(popup);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            MobPopup popup = new MobPopup("", false);
                                            GameConfigManager.getInstance().setMobPopup(popup);
                                        }
                                    }

                                    if (userInfoObj.has("timer")) {

                                    }

                                    if (userInfoObj.has("error_link")) {

                                    }
                                }
                            }


                        } catch (JSONException e) {
                            // Settings saved before the failing key stay saved, but onSuccess is
                            // not called.
                            if (GetInfoAfterAuthenTask.this.callback != null) {
                                GetInfoAfterAuthenTask.this.callback.onFailure(e);
                            }
                            return;
                        }


                        if (GetInfoAfterAuthenTask.this.callback != null) {
                            GetInfoAfterAuthenTask.this.callback.onSuccess(userInfo);
                        }
                    } else if (response.code() == 403 && response.errorBody() != null) {
                        if (GetInfoAfterAuthenTask.this.callback != null) {
                            GetInfoAfterAuthenTask.this.callback.forceLogout();
                        }
                    } else {
                        if (GetInfoAfterAuthenTask.this.callback != null) {
                            Log.d(TAG, "ERROR when " + response.code());
                            GetInfoAfterAuthenTask.this.callback
                                    .onFailure(new Exception());
                        }
                    }
                } catch (Exception e) {
                    if (GetInfoAfterAuthenTask.this.callback != null) {
                        GetInfoAfterAuthenTask.this.callback.onFailure(e);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<EncodedResponse> call, Throwable t) {
                if (GetInfoAfterAuthenTask.this.callback != null) {
                    GetInfoAfterAuthenTask.this.callback.onFailure(t);
                }
            }
        });
        // The task finishes here while the request may still be in flight.
        return null;
    }

    //region Listener
    public interface Listener {
        /**
         * userInfo may be null, as traced above.
         */
        void onSuccess(UserInfo userInfo);
        void forceLogout();

        void onFailure(Throwable throwable);
    }
    //endregion
}
