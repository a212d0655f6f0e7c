/*
 * Holds the load status that a subclass moves through and the listener it reports to; subclasses
 * do the loading, showing and closing.
 */
package com.caldaza.ads;

import android.app.Activity;

import com.caldaza.ads.views.GifImageView;

/**
 * Base of the popup and video ads: the load status and the listener that hears about it.
 */
public abstract class AbstractAd {

    /**
     * isLoading and isLoaded each match one value exactly, so INIT, PARTIAL_LOADED and ERROR count
     * as neither.
     */
    public enum Status {
        INIT,
        LOADING, PARTIAL_LOADED, LOADED, ERROR;
    }

    protected Status adStatus = Status.INIT;
    protected AdListener adListener;

    public AbstractAd() {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return adStatus == Status.LOADING;
    }

    public boolean isLoaded() {
        return adStatus == Status.LOADED;
    }

    public abstract void loadAd();

    public abstract void show();

    protected abstract boolean isShowing();

    protected abstract void close();

    void loadBytesToGifImageView(Activity activity, byte[] data, GifImageView gifImageView) {
        gifImageView.setBytes(data);
        gifImageView.startAnimation();
    }
}
