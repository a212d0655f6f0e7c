package com.caldaza.model;

/**
 * The popup page the server asks the game to show, if isShow.
 */
public class MobPopup {
    private final String link;
    private final boolean isShow;

    /**
     * Both values are fixed when made. A popup with a link can still have isShow false.
     */
    public MobPopup(String link, boolean isShow) {
        this.link = link;
        this.isShow = isShow;
    }

    public String getLink() {
        return link;
    }

    public boolean isShow() {
        return isShow;
    }
}
