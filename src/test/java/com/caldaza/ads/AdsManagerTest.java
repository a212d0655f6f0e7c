/*
 * Checks that startTracking reports the install once: the first call sends one form POST with the
 * API key and user id, and a second call sends nothing.
 */
package com.caldaza.ads;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.caldaza.Hosts;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    @Test
    public void installIsReportedOnTheFirstLaunchOnly() throws Exception {
        MockWebServer server = Hosts.start();
        try {
            // Only one response is queued, matching the single request expected.
            server.enqueue(new MockResponse());
            Context context = RuntimeEnvironment.getApplication();
            AdsManager.setApiKey("0123456789abcdef");
            AdsManager.setUserId("42");

            AdsManager.startTracking(context);
            // takeRequest returns null when five seconds pass with no request, which makes the
            // next assertion fail.
            RecordedRequest report = server.takeRequest(5, TimeUnit.SECONDS);
            AdsManager.startTracking(context);

            assertEquals("POST", report.getMethod());
            assertEquals("/api/mnzx0jfo8c/ts1_locjwl40", report.getPath());
            assertEquals("api_key=0123456789abcdef&user_id=42", report.getBody().readUtf8());
            // Gives a wrongly sent second report time to arrive before the request count is
            // checked.
            Thread.sleep(200);
            assertEquals(1, server.getRequestCount());
        } finally {
            // Stopping in finally clears the server property even when an assertion fails.
            Hosts.stop(server);
        }
    }
}
