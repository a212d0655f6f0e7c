/*
 * Callbacks for ad load success or failure, opening, closing and banner clicks.
 */
package com.caldaza.ads;

public interface AdListener {
    public void onAdLoaded();

    public void onAdLoadedError(int errorCode, String message);

    public void onAdClosed();

    public void onAdOpened();

    public void onClickBanners(int ID);
}
