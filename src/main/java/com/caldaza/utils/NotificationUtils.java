/*
 * Persists notifications as JSON strings in a private SharedPreferences file, one entry per id.
 * addNtf writes an entry, and getNtfs reads every entry back sorted by id.
 */
package com.caldaza.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldaza.model.NtfModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The player's notifications, stored one per id so that a later answer replaces, not repeats.
 */
public class NotificationUtils {
    private static final String PREFS_NAME = "caldaza_notifications";
    /**
     * Static list replaced by setListNtfFromAfterAuth, which stores the caller's list itself, not
     * a copy.
     */
    private static ArrayList<NtfModel> listNtfFromAfterAuth = new ArrayList<>();

    public static void addNtf(Context context, NtfModel ntf) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", ntf.getId()).put("title", ntf.getTitle()).put("noti", ntf.isNoti());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // Keying by the id string makes a second notification with the same id overwrite the
        // first; apply writes to disk in the background.
        prefs(context).edit().putString(String.valueOf(ntf.getId()), json.toString()).apply();
    }

    public static ArrayList<NtfModel> getNtfs(Context context) {
        ArrayList<NtfModel> list = new ArrayList<>();
        // Every entry in the file is read; one that is not JSON or lacks an integer id is skipped
        // rather than failing the whole read.
        for (Object value : prefs(context).getAll().values()) {
            try {
                JSONObject json = new JSONObject(String.valueOf(value));
                NtfModel ntf = new NtfModel();
                ntf.setId(json.getInt("id"));
                ntf.setTitle(json.optString("title"));
                ntf.setNoti(json.optBoolean("noti"));
                list.add(ntf);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Ascending id order, e.g. stored ids 7, 2, 5 come back as 2, 5, 7.
        Collections.sort(list, new Comparator<NtfModel>() {
            @Override
            public int compare(NtfModel a, NtfModel b) {
                return Integer.compare(a.getId(), b.getId());
            }
        });
        return list;
    }

    public static void setListNtfFromAfterAuth(ArrayList<NtfModel> list) {
        listNtfFromAfterAuth = list;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
