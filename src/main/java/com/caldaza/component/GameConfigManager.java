package com.caldaza.component;

import android.app.Activity;

import com.caldaza.model.CharacterInfo;
import com.caldaza.model.MobMenu;
import com.caldaza.model.MobPopup;

/**
 * What the SDK knows of the signed-in player and of the game's settings from the server. The
 * sign-in and character choice, which are outside this code, hand in the token and character.
 */
public class GameConfigManager {
    private static GameConfigManager instance;

    private String appKey;
    private String accessToken;
    private CharacterInfo characterInfo;
    private boolean hasUnreadNotifications;
    private MobMenu mobMenu;
    private boolean show_qc;
    private MobPopup mobPopup;

    /**
     * Created lazily once per process. synchronized so that two threads get the same object.
     */
    public static synchronized GameConfigManager getInstance() {
        if (instance == null) {
            instance = new GameConfigManager();
        }
        return instance;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * The key given to CaldaZaSDK.init; the activity may be null.
     */
    public String getAppKey(Activity activity) {
        // Null until setAppKey has run. The activity is not read.
        return appKey;
    }

    public String getAccessToken() {
        // Null until sign-in hands a token in. While null, RestfulApi sends no caldaza-token
        // header.
        return accessToken;
    }

    /**
     * Every later request sends this value, because RestfulApi reads it per request.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public CharacterInfo getCharacterInfo() {
        return characterInfo;
    }

    public void setCharacterInfo(CharacterInfo characterInfo) {
        this.characterInfo = characterInfo;
    }

    public boolean hasUnreadNotifications() {
        return hasUnreadNotifications;
    }

    public void setHasUnreadNotifications(boolean hasUnreadNotifications) {
        this.hasUnreadNotifications = hasUnreadNotifications;
    }

    public MobMenu getMobMenu() {
        return mobMenu;
    }

    public void setMobMenu(MobMenu mobMenu) {
        this.mobMenu = mobMenu;
    }

    /**
     * getMobMenu returns null after this, until a new menu is set.
     */
    public void clearMobMenu() {
        mobMenu = null;
    }

    public boolean isShow_qc() {
        return show_qc;
    }

    public void setShow_qc(boolean show_qc) {
        this.show_qc = show_qc;
    }

    public MobPopup getMobPopup() {
        return mobPopup;
    }

    public void setMobPopup(MobPopup mobPopup) {
        this.mobPopup = mobPopup;
    }
}
