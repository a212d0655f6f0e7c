/*
 * Turns a JSON array of notification objects into IngameNoti values, kept in array order.
 */
package com.caldaza.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An in-game notification.
 */
public class IngameNoti {
    private int id;
    private String title;

    public static ArrayList<IngameNoti> parse(String json) throws JSONException {
        // The text must be a JSON array whose elements are objects, or JSONException is thrown; an
        // empty array gives an empty list.
        JSONArray array = new JSONArray(json);
        ArrayList<IngameNoti> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            IngameNoti noti = new IngameNoti();
            // A missing id becomes 0 and a missing title an empty string.
            noti.id = object.optInt("id");
            noti.title = object.optString("title");
            list.add(noti);
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
