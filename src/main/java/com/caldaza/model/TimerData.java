/*
 * Builds a list of titled timers with end times from a JSON array, and tolerates bad input instead
 * of throwing.
 */
package com.caldaza.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The game's timed events, each with its title and end time (epoch ms).
 */
public class TimerData {
    private final ArrayList<Timer> timers = new ArrayList<>();

    public static TimerData parse(JSONArray array) {
        TimerData timerData = new TimerData();
        // A null array gives an empty TimerData, and elements that are not objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                // A missing end_time reads as 0 and a missing title as an empty string.
                timerData.timers.add(new Timer(object.optString("title"), object.optLong("end_time")));
            }
        }
        return timerData;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public ArrayList<Timer> getTimers() {
        return timers;
    }

    public static class Timer {
        private final String title;
        private final long endTime;

        Timer(String title, long endTime) {
            this.title = title;
            this.endTime = endTime;
        }

        public String getTitle() {
            return title;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
