/*
 * Fetches an ad description from the server, decrypts it and routes it to a video or popup ad
 * object. The constructor builds both objects first with the same listener, and loadAd starts the
 * request. The Retrofit callback then records the ad's type in loadType and hands the ad to the
 * static callback for that type. Both show and the failure path branch on loadType, so their
 * target follows the most recent successful response.
 */
package com.caldaza.ads;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.caldaza.ads.models.MAdNew;
import com.caldaza.ads.models.MAdVideo;
import com.caldaza.ads.utils.EncryptionUtils;
import com.caldaza.ads.utils.LogUtils;
import com.caldaza.ads.utils.NetUtils;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Ads implements VideoAds.OnLoadedVideo {

    private static final String TAG = Ads.class.getSimpleName();
    AdListener intertitialAdListener;
    private Activity activity;
    private boolean isFlag = false;
    private PopupAd mIntertitialAd;
    private VideoAds videoAds;
    private MAdVideo video;
    private String loadType = "";
    /**
     * These are static, so one assignment is shared by every Ads instance. They must be set before
     * a response arrives, since onResponse calls them directly.
     */
    public static CallbackVideoAds callbackVideoAds;
    public static CallbackPopupAds callbackPopupAds;

    public Ads(Activity activity, AdListener intertitialAdListener) {
        this.activity = activity;
        this.intertitialAdListener = intertitialAdListener;
        initVideoAd();
        initPopupObject();
    }

    public void loadAd() {
        Log.i(TAG, "loadTypeAd");
        try {
            // Returns at once, and the outcome comes later through mResultListener; an exception
            // thrown while starting the request is only printed.
            NetUtils.getAsyc(activity, "https://ads.game-studio.example/api/get_ads", mResultListener, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        // loadType is empty until a response arrives, so a call before then shows the popup ad.
        if (loadType.equals("VIDEO")) {
            videoAds.show();
        } else {
            mIntertitialAd.show();
        }
    }

    // Decrypts the "data" payload and hands the ad to the callback matching its type
    private Callback<ResponseBody> mResultListener = new Callback<ResponseBody>() {
        private String jsonStr;

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                if (response.body() != null) {
                    jsonStr = response.body().string();
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    if (jsonObj.has("data")) {
                        // The data field's text is decrypted into a JSON string that Gson maps to
                        // MAdNew; a reply without data leaves loadType and both ads untouched.
                        String jsonData = EncryptionUtils.decryptionDataAES(jsonObj.getString("data").getBytes("UTF-8"));
                        Gson gson = new GsonBuilder().create();
                        MAdNew mAds = gson.fromJson(jsonData.trim(), MAdNew.class);
                        loadType = mAds.getType();
                        // A type other than VIDEO or POPUP reaches no callback but stays in
                        // loadType, so show then goes to the popup ad.
                        switch (loadType) {
                            case "VIDEO":
                                callbackVideoAds.onSetupAds(mAds);
                                break;
                            case "POPUP":
                                callbackPopupAds.onSetupAds(mAds);
                                break;
                            default:
                                break;
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure in reading, decryption, parsing or a callback lands here and is only
                // logged, without telling the listener.
                LogUtils.log(activity, TAG, "Exception:" + e.toString());
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // With no earlier success loadType is empty, so a first failed request is reported to
            // the popup ad.
            if (loadType.equals("VIDEO")) {
                videoAds.loadDataErrorAds(t.getMessage());
            } else {
                mIntertitialAd.loadDataErrorAds(t.getMessage());
            }
        }

    };

    @Override
    public void onVideoLoaded() {
        intertitialAdListener.onAdLoaded();
    }

    private PopupAd initPopupObject() {
        mIntertitialAd = new PopupAd(activity);
        mIntertitialAd.setAdListener(intertitialAdListener);
        return mIntertitialAd;
    }

    private void initVideoAd() {
        // Registers this instance through a static setter so that onVideoLoaded can forward to the
        // listener.
        VideoAds.setOnLoad(this);
        videoAds = initVideoObject();
    }

    private VideoAds initVideoObject() {
        videoAds = new VideoAds(activity);
        videoAds.setAdListener(intertitialAdListener);
        return videoAds;
    }

    public PopupAd getmIntertitialAd() {
        return mIntertitialAd;
    }

    public VideoAds getVideoAds() {
        return videoAds;
    }
}
