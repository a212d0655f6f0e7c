package com.caldaza.ads;

import android.app.Activity;

import com.caldaza.Hosts;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * What the ad tests share: the ad server played by MockWebServer, the game's keys, an activity
 * and the recorder of what the ad reports.
 */
abstract class AdServerTest {
    protected MockWebServer server;
    protected Activity activity;
    protected final AdEvents events = new AdEvents();

    @Before
    public void startHosts() throws Exception {
        // The caldaza.server setting is in place before the keys and the activity exist, so every
        // call the test makes reaches the mock server.
        server = Hosts.start();
        AdsManager.setApiKey("0123456789abcdef");
        AdsManager.setUserId("42");
        // setup() runs the activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopHosts() throws Exception {
        Hosts.stop(server);
    }
}
