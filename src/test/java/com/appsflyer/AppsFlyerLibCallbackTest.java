/*
 * Checks an AppsFlyerLib$1 callback built with held data campaign old and media_source ads. Given
 * incoming attribution, it must merge it into the held data, store the result under
 * deeplinkAttribution in the AppsFlyerLib.PREFS_NAME preferences, and pass that result to the
 * listener. Given an error string, it must store and report only once a listener has been
 * assigned.
 */
package com.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerLibCallbackTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    private AppsFlyerLib$1 callback() {
        Map<String, String> held = new HashMap<>();
        held.put("campaign", "old");
        held.put("media_source", "ads");
        return new AppsFlyerLib$1(new AppsFlyerLib(), held, new WeakReference<>(context));
    }

    private SharedPreferences store() {
        return context.getSharedPreferences(AppsFlyerLib.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Resets the static the tests assign, so a listener from one test cannot hear the next
        // test's callbacks.
        AppsFlyerLib.ˏॱ = null;
    }

    @Test
    public void successMergesStoresAndHandsOnTheAttribution() throws Exception {
        AppsFlyerLib.ˏॱ = new AppsFlyerConversionListener() {
            public void onAppOpenAttribution(Map<String, String> data) { heard.add(new JSONObject(data).toString()); }
            public void onAttributionFailure(String error) { heard.add(error); }
        };
        Map<String, String> incoming = new HashMap<>();
        incoming.put("campaign", "new");
        // The incoming campaign new must replace the held old while media_source ads survives, and
        // the listener must get exactly the JSON that was stored.
        callback().ॱ(incoming);

        JSONObject stored = new JSONObject(store().getString("deeplinkAttribution", "{}"));
        assertEquals("new", stored.getString("campaign"));
        assertEquals("ads", stored.getString("media_source"));
        assertEquals(stored.toString(), new JSONObject(heard.get(0)).toString());
    }

    @Test
    public void failureIsStoredAndReportedOnlyToASetListener() throws Exception {
        // With no listener assigned, the failure leaves the preference absent.
        callback().ॱ("no network");
        assertFalse(store().contains("deeplinkAttribution"));

        AppsFlyerLib.ˏॱ = new AppsFlyerConversionListener() {
            public void onAppOpenAttribution(Map<String, String> data) { heard.add("opened"); }
            public void onAttributionFailure(String error) { heard.add(error); }
        };
        callback().ॱ("no network");
        // Once a listener is assigned, the failure stores the held data, so campaign reads old,
        // and the listener hears the error text only, never an open.
        assertEquals("old", new JSONObject(store().getString("deeplinkAttribution", "{}")).getString("campaign"));
        assertEquals("[no network]", heard.toString());
    }
}
