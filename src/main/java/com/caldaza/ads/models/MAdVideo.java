package com.caldaza.ads.models;

import com.google.gson.annotations.SerializedName;

/**
 * The video renditions of an ad.
 */
public class MAdVideo {
    /**
     * "240p" is not a legal Java name, hence the annotation.
     */
    @SerializedName("240p")
    private String video240p;

    public String get240p() {
        return video240p;
    }
}
