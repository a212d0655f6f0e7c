/*
 * Mutable holder of a notification's id, title and noti flag; NotificationUtils saves it as JSON
 * keyed by the id and sorts by id when reading back.
 */
package com.caldaza.model;

/**
 * A notification for the player.
 */
public class NtfModel {
    private int id;
    private String title;
    private boolean noti;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNoti() {
        return noti;
    }

    public void setNoti(boolean noti) {
        this.noti = noti;
    }
}
