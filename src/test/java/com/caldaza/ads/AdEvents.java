/*
 * An AdListener that logs each callback as a short string, e.g. error 103, so a test can compare
 * the whole sequence through toString; the error message is kept aside in a field.
 */
package com.caldaza.ads;

import java.util.ArrayList;

/**
 * Records what an ad reports to its listener, in order.
 */
class AdEvents extends ArrayList<String> implements AdListener {
    String lastErrorMessage;

    public void onAdLoaded() { add("loaded"); }

    public void onAdLoadedError(int code, String message) {
        add("error " + code);
        lastErrorMessage = message;
    }

    public void onAdClosed() { add("closed"); }

    public void onAdOpened() { add("opened"); }

    public void onClickBanners(int id) { add("click " + id); }
}
