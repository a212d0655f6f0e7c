/*
 * Reads one app entry from its JSON object; keys the object lacks fall back to empty strings or 0
 * instead of failing.
 */
package com.caldaza.ads.models;

import org.json.JSONObject;

/**
 * One app of the offer wall.
 */
public class MOfferWallItem {
    private String name;
    private String countDownloaded;
    private int coin;
    private String packageName;
    private String openUrl;
    private String appIconUrl;
    private String bannerUrl;
    /**
     * Not read from JSON; stays null until setBannerData stores the bytes.
     */
    private byte[] bannerData;

    public MOfferWallItem(JSONObject json) {
        name = json.optString("name");
        // count_downloaded is kept as text; optString turns a numeric JSON value into its string
        // form.
        countDownloaded = json.optString("count_downloaded");
        coin = json.optInt("coin");
        packageName = json.optString("package_name");
        openUrl = json.optString("open_url");
        appIconUrl = json.optString("app_icon");
        bannerUrl = json.optString("banner");
    }

    public String getName() {
        return name;
    }

    public String getCountDownloaded() {
        return countDownloaded;
    }

    public int getCoin() {
        return coin;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public byte[] getBannerData() {
        return bannerData;
    }

    public void setBannerData(byte[] bannerData) {
        this.bannerData = bannerData;
    }
}
