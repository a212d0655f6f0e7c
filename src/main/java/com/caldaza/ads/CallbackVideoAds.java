/*
 * Hooks a video ad implements to receive parsed ad data and load errors.
 */
package com.caldaza.ads;

import com.caldaza.ads.models.MAdNew;

public interface CallbackVideoAds {

    void onSetupAds(MAdNew ad);

    void loadDataAds();

    void loadDataErrorAds(String message);
}
