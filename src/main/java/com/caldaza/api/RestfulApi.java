/*
 * Builds one Retrofit client for the game server's endpoints and hands out unsent calls for them.
 * The first getInstance picks the base URL, which passes through NetUtils.route, and later calls
 * return that same client until removeInstance drops it. An OkHttp interceptor reads
 * GameConfigManager on every request, so a token or app key set after the client was built still
 * goes out with the next call.
 */
package com.caldaza.api;

import com.caldaza.ads.utils.NetUtils;
import com.caldaza.component.GameConfigManager;
import com.caldaza.model.EncodedResponse;
import com.caldaza.model.ForceLogoutResponse;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The game server's calls. Every call carries the caldaza-token and caldaza-appkey headers. The
 * setting caldaza.server (a system property) sends them all to that server instead.
 */
public class RestfulApi {
    private static final String NEW_SERVER = "https://api.game-studio.example/";
    private static final String OLD_SERVER = "https://api-old.game-studio.example/";
    private static RestfulApi instance;

    private final Service service;

    /**
     * Form-encoded POSTs send their Field values in the request body; getIngameNotiList puts
     * tablet in the query string, e.g. ingame_notifications?tablet=1.
     */
    interface Service {
        @GET("check_force_logout")
        Call<ForceLogoutResponse> getCheckForceLogout();

        @FormUrlEncoded
        @POST("info_after_authen")
        Call<EncodedResponse> getInfoAfterAuthen(@Field("app_key") String appKey);

        @GET("ingame_notifications")
        Call<EncodedResponse> getIngameNotiList(@Query("tablet") int tablet);

        @FormUrlEncoded
        @POST("paypal_receipt")
        Call<ResponseBody> processPaypalPayment(@Field("receipt") String receipt, @Field("area_id") String areaId,
                                                @Field("role_id") String roleId);

        @FormUrlEncoded
        @POST("save_fcm")
        Call<ResponseBody> saveFCM(@Field("user_id") String userId, @Field("reg_id") String regId);

        @FormUrlEncoded
        @POST("save_fcm_old")
        Call<ResponseBody> saveFCMOld(@Field("reg_id") String regId);

        @FormUrlEncoded
        @POST("save_event_client")
        Call<ResponseBody> saveEventClient(@Field("data") String data);

        @POST("save_read")
        Call<ResponseBody> saveRead();
    }

    private RestfulApi(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                GameConfigManager config = GameConfigManager.getInstance();
                Request.Builder request = chain.request().newBuilder();
                // Each header is added only when its value is non-null, and header() replaces any
                // value the request already carries under that name.
                if (config.getAccessToken() != null) {
                    request.header("caldaza-token", config.getAccessToken());
                }
                if (config.getAppKey(null) != null) {
                    request.header("caldaza-appkey", config.getAppKey(null));
                }
                return chain.proceed(request.build());
            }
        }).build();
        service = new Retrofit.Builder().baseUrl(NetUtils.route(baseUrl)).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(Service.class);
    }

    public static RestfulApi getInstance() {
        return getInstance(true);
    }

    /**
     * The server is chosen only when no instance exists: after getInstance(true),
     * getInstance(false) still returns the new-server client until removeInstance runs.
     */
    public static synchronized RestfulApi getInstance(boolean newServer) {
        if (instance == null) {
            instance = new RestfulApi(newServer ? NEW_SERVER : OLD_SERVER);
        }
        return instance;
    }

    /**
     * The next getInstance builds a fresh client, possibly for the other server; Call objects made
     * earlier keep the old one.
     */
    public static synchronized void removeInstance() {
        instance = null;
    }

    /**
     * Each wrapper returns an unexecuted Call; the caller must execute or enqueue it, and a Call
     * can run only once.
     */
    public Call<ForceLogoutResponse> getCheckForceLogout() {
        return service.getCheckForceLogout();
    }

    public Call<EncodedResponse> getInfoAfterAuthen(String appKey) {
        return service.getInfoAfterAuthen(appKey);
    }

    public Call<EncodedResponse> getIngameNotiList(int tablet) {
        return service.getIngameNotiList(tablet);
    }

    public Call<ResponseBody> processPaypalPayment(String receipt, String areaId, String roleId) {
        return service.processPaypalPayment(receipt, areaId, roleId);
    }

    public Call<ResponseBody> saveFCM(String userId, String regId) {
        return service.saveFCM(userId, regId);
    }

    public Call<ResponseBody> saveFCMOld(String regId) {
        return service.saveFCMOld(regId);
    }

    public Call<ResponseBody> saveEventClient(String data) {
        return service.saveEventClient(data);
    }

    public Call<ResponseBody> saveRead() {
        return service.saveRead();
    }
}
