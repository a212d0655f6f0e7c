/*
 * Parses the server's menu JSON, an array of objects, into Items with a title and a link, in array
 * order.
 */
package com.caldaza.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The game menu the server sends: items with a title and a link.
 */
public class MobMenu {
    private final ArrayList<Item> items = new ArrayList<>();

    public static MobMenu parse(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        MobMenu menu = new MobMenu();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // getJSONObject throws on an element that is not an object; a missing title or link
            // becomes an empty string.
            menu.items.add(new Item(object.optString("title"), object.optString("link")));
        }
        return menu;
    }

    /**
     * Returns the list itself, so a caller's changes alter this menu.
     */
    public ArrayList<Item> getItems() {
        return items;
    }

    public static class Item {
        private final String title;
        private final String link;

        Item(String title, String link) {
            this.title = title;
            this.link = link;
        }

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }
    }
}
