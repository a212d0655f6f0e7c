// Stand-in for the AppsFlyer 4.x SDK's AppsFlyerConversionListener (the SDK is not served): the
// members the attribution callback reaches.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
