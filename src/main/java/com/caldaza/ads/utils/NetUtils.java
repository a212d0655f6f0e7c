/*
 * Each public call builds its parameters, routes the url and queues the request on one shared
 * Retrofit service without blocking the caller. GET sends the parameters as a query string; POST
 * and PUT send them as form fields. Encryption errors are thrown before any request is queued.
 */
package com.caldaza.ads.utils;

import android.content.Context;

import com.caldaza.ads.AdsManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Requests to the ad servers. Each carries the api key and user id; with encryption they travel
 * as the one AES parameter "data". The setting caldaza.server (a system property) sends every
 * request to that server instead, path and query kept.
 */
public class NetUtils {
    public static final String SERVER_PROPERTY = "caldaza.server";

    interface AdsService {
        @GET
        Call<ResponseBody> get(@Url String url, @QueryMap Map<String, String> params);

        @FormUrlEncoded
        @POST
        Call<ResponseBody> post(@Url String url, @FieldMap Map<String, String> params);

        @FormUrlEncoded
        @PUT
        Call<ResponseBody> put(@Url String url, @FieldMap Map<String, String> params);
    }

    /**
     * Used when a caller gives no callback; answers and failures are both dropped.
     */
    private static final Callback<ResponseBody> IGNORE = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
        }
    };

    private static AdsService service;

    /**
     * Built lazily, once; synchronized so that two first callers cannot build two services.
     */
    private static synchronized AdsService service() {
        if (service == null) {
            service = new Retrofit.Builder().baseUrl("https://ads.game-studio.example/").build()
                    .create(AdsService.class);
        }
        return service;
    }

    /**
     * The url itself, or the same path and query on the caldaza.server setting's server.
     */
    public static String route(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl parsed = HttpUrl.parse(url);
        if (server == null || server.isEmpty() || parsed == null) {
            return url;
        }
        String query = parsed.encodedQuery();
        // For server S/ and a url with path /api/get_ads and query a=1, the result is
        // S/api/get_ads?a=1. Trailing slashes on the server are stripped because the path already
        // starts with one. An unparseable url, or an unset or empty setting, returns the url
        // unchanged.
        return server.replaceAll("/+$", "") + parsed.encodedPath() + (query == null ? "" : "?" + query);
    }

    private static Map<String, String> params(HashMap<String, String> extra, boolean encryption) throws Exception {
        Map<String, String> params = new HashMap<>();
        putIfSet(params, "api_key", AdsManager.getApiKey());
        putIfSet(params, "user_id", AdsManager.getUserId());
        if (extra != null) {
            // Extra entries go in last, so they override an api_key or user_id of the same name.
            params.putAll(extra);
        }
        if (!encryption) {
            return params;
        }
        Map<String, String> encrypted = new HashMap<>();
        // The whole map, written as one JSON object string, is what gets encrypted.
        encrypted.put("data", EncryptionUtils.encryptionDataAES(new JSONObject(params).toString()));
        return encrypted;
    }

    private static void putIfSet(Map<String, String> params, String key, String value) {
        // A null api key or user id is left out rather than sent empty.
        if (value != null) {
            params.put(key, value);
        }
    }

    public static void getAsyc(Context context, String url, Callback<ResponseBody> callback, boolean encryption) throws Exception {
        service().get(route(url), params(null, encryption)).enqueue(callback);
    }

    public static void postAsyc(Context context, String url, boolean encryption) throws Exception {
        service().post(route(url), params(null, encryption)).enqueue(IGNORE);
    }

    public static void putAsyc(Context context, String url, HashMap<String, String> params,
                               Callback<ResponseBody> callback, boolean encryption) throws Exception {
        service().put(route(url), params(params, encryption)).enqueue(callback == null ? IGNORE : callback);
    }
}
