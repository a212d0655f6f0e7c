/*
 * Parses the offer wall JSON with org.json once, in the constructor, into the fields the getters
 * hand back.
 */
package com.caldaza.ads.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The offer wall answer: its status, the featured apps and the listed apps.
 */
public class MOfferWall {
    private int status;
    private String error;
    private long autoSlideTime;
    private ArrayList<MOfferWallItem> featuredItems;
    private ArrayList<MOfferWallItem> items;

    public MOfferWall(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // status is required: getInt throws JSONException when it is absent or not a number, and
        // the whole parse fails.
        status = object.getInt("status");
        // optString gives an empty string when error is absent, which hasError treats as no error.
        error = object.optString("error");
        autoSlideTime = object.optLong("auto_slide_time");
        featuredItems = parseItems(object.optJSONArray("featured"));
        items = parseItems(object.optJSONArray("items"));
    }

    private static ArrayList<MOfferWallItem> parseItems(JSONArray array) throws JSONException {
        ArrayList<MOfferWallItem> list = new ArrayList<>();
        // An absent array yields an empty list, never null, so hasFeaturedItems can call isEmpty
        // without a null check.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new MOfferWallItem(array.getJSONObject(i)));
        }
        return list;
    }

    public int getStatus() {
        return status;
    }

    public boolean hasError() {
        return error != null && !error.isEmpty();
    }

    public String getError() {
        return error;
    }

    public long getAutoSlideTime() {
        return autoSlideTime;
    }

    public ArrayList<MOfferWallItem> getFeaturedItems() {
        return featuredItems;
    }

    public ArrayList<MOfferWallItem> getItems() {
        return items;
    }

    public boolean hasFeaturedItems() {
        return !featuredItems.isEmpty();
    }
}
