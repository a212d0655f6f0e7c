/*
 * Gson fills the private fields by their names, or by the SerializedName given, so the class needs
 * no setters. The nested Image, Footer and Close types follow the same rule. Any field missing
 * from the JSON keeps its Java default: null for objects and lists, 0 for ints.
 */
package com.caldaza.ads.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One decrypted ad from the ad server, read by Gson.
 */
public class MAdNew {
    private String type;
    /**
     * Null when the JSON has no image array.
     */
    private List<Image> image;
    private MAdVideo video;
    private Footer footer;
    private Close close;

    public String getType() {
        return type;
    }

    public List<Image> getImage() {
        return image;
    }

    public MAdVideo getVideo() {
        return video;
    }

    public Footer getFooter() {
        return footer;
    }

    public Close getClose() {
        return close;
    }

    public static class Image {
        @SerializedName("img_source")
        private String imgSource;
        private String link;
        /**
         * The downloaded banner; filled after loading, never from JSON.
         */
        private transient byte[] bannerData;

        public String getImgSource() {
            return imgSource;
        }

        public String getLink() {
            return link;
        }

        public byte[] getBannerData() {
            return bannerData;
        }

        public void setBannerData(byte[] bannerData) {
            this.bannerData = bannerData;
        }
    }

    public static class Footer {
        /**
         * An absent enable reads as 0.
         */
        private int enable;
        /**
         * Boxed, so an absent rating reads as null rather than 0.
         */
        private Double stars;
        private String logo;
        private String title;
        @SerializedName("install_link")
        private String installLink;

        public int getEnable() {
            return enable;
        }

        public Double getStars() {
            return stars;
        }

        public String getLogo() {
            return logo;
        }

        public String getTitle() {
            return title;
        }

        public String getInstallLink() {
            return installLink;
        }
    }

    public static class Close {
        private String type;
        /**
         * An absent number_second reads as 0.
         */
        @SerializedName("number_second")
        private int numberSecond;

        public String getType() {
            return type;
        }

        public int getNumberSecond() {
            return numberSecond;
        }
    }
}
