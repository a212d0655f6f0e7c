/*
 * Holds the signed-in user's id and name parsed from a JSON object, plus timer settings that
 * callers fill in afterwards.
 */
package com.caldaza.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in player, with the game's event timer when the server enables it.
 */
public class UserInfo {
    private String userId;
    private String userName;
    private boolean enableTimer;
    private TimerData timerData;

    public static UserInfo parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        UserInfo userInfo = new UserInfo();
        // Only user_id and user_name are read; missing keys give empty strings, and enableTimer
        // stays false and timerData null until their setters run.
        userInfo.userId = object.optString("user_id");
        userInfo.userName = object.optString("user_name");
        return userInfo;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isEnableTimer() {
        return enableTimer;
    }

    public void setEnableTimer(boolean enableTimer) {
        this.enableTimer = enableTimer;
    }

    public TimerData getTimerData() {
        return timerData;
    }

    public void setTimerData(TimerData timerData) {
        this.timerData = timerData;
    }
}
