/*
 * Callback that merges incoming attribution values into a shared map, saves that map as JSON under
 * the key deeplinkAttribution while the context is still alive, and passes it on through
 * AppsFlyerLib.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements s.b {
    private Map attributionData;
    private AppsFlyerLib appsFlyerLib;
    private WeakReference contextRef;

    AppsFlyerLib$1(AppsFlyerLib lib, Map map, WeakReference reference) {
        this.appsFlyerLib = lib;
        this.attributionData = map;
        this.contextRef = reference;
    }

    @Override
    public final void ॱ(Map<String, String> map) {
        // Incoming keys overwrite equal keys already in attributionData.
        for (String key : map.keySet()) {
            this.attributionData.put(key, map.get(key));
        }
        this.storeAttribution(this.attributionData);
        AppsFlyerLib.access$6600(this.attributionData);
    }

    @Override
    public final void ॱ(String error) {
        // With no ˏॱ set, the failure is dropped and nothing is saved.
        if (AppsFlyerLib.ˏॱ != null) {
            this.storeAttribution(this.attributionData);
            AppsFlyerLib.ˏॱ.onAttributionFailure(error);
        }
    }

    private void storeAttribution(Map<String, String> data) {
        // The context is held weakly, so once it has been collected, saving is skipped silently.
        if (this.contextRef.get() != null) {
            String json = new JSONObject(data).toString();
            AppsFlyerLib.access$5000((Context) this.contextRef.get(), "deeplinkAttribution", json);
        }
    }
}
