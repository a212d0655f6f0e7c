/*
 * Robolectric tests of popup ads that run against the mock server, the activity and the events log
 * inherited from AdServerTest. serveAd puts an encrypted ad with a chosen number of banners on the
 * server, and loadAndShow drives the ad through load and show to its dialog. Loading must finish
 * before show is called, so loadAndShow waits for "loaded" first. The tests then check the pager
 * and indicator, taps and touch cancels, the close paths, and the error codes that events records
 * when a load or show cannot proceed.
 */
package com.caldaza.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.caldaza.Hosts;
import com.caldaza.ads.helper.autoscrollviewpager.AutoScrollViewPager;
import com.caldaza.ads.utils.EncryptionUtils;
import com.caldaza.ads.views.MobImageView;
import com.caldaza.ads.views.MobIndicator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PopupAdTest extends AdServerTest {
    private void serveAd(final int banners) throws Exception {
        StringBuilder images = new StringBuilder();
        for (int i = 1; i <= banners; i++) {
            images.append(i > 1 ? "," : "").append("{\"img_source\":\"").append(server.url("/b" + i + ".png"))
                    .append("\",\"link\":\"http://game.example/").append(i).append("\"}");
        }
        String ad = "{\"type\":\"POPUP\",\"image\":[" + images + "]}";
        // The ad is AES-encrypted and sent as the value of "data", which is the form the ad loader
        // reads.
        final String body = new JSONObject().put("data", EncryptionUtils.encryptionDataAES(ad)).toString();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only ad requests get the ad body. Every other path is a banner image fetch and
                // gets a 200x100 PNG.
                if (request.getPath().startsWith("/api/get_ads")) {
                    return new MockResponse().setBody(body);
                }
                return new MockResponse().setBody(Hosts.png(200, 100));
            }
        });
    }

    /**
     * Show is called only after "loaded" appears, and the dialog is read only after "opened", so
     * it is the one this ad put up.
     */
    private Dialog loadAndShow(int banners) throws Exception {
        serveAd(banners);
        Ads ads = new Ads(activity, events);
        ads.loadAd();
        Hosts.await(() -> events.contains("loaded"));
        ads.show();
        Hosts.await(() -> events.contains("opened"));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void popupAdLoadsEveryBannerAndShowsThemInThePager() throws Exception {
        Dialog dialog = loadAndShow(2);

        assertTrue(dialog.isShowing());
        AutoScrollViewPager pager = dialog.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        MobIndicator indicator = dialog.findViewById(R.id.layout_indicator);
        assertEquals(2, indicator.getChildCount());
        // After two seconds on the idle main looper the pager has advanced on its own from page 0
        // to page 1, and the second indicator dot turns white.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.WHITE, ((GradientDrawable) indicator.getChildAt(1).getBackground()).getColor().getDefaultColor());
        // The first recorded request is the ad request, and its query must carry the API key and
        // the user id.
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getPath(), request.getPath().contains("api_key=0123456789abcdef"));
        assertTrue(request.getPath(), request.getPath().contains("user_id=42"));
    }

    @Test
    public void bannerTapOpensItsLinkReportsTheClickAndCloses() throws Exception {
        Dialog dialog = loadAndShow(1);
        View banner = dialog.findViewById(R.id.image_type_1_to_4);

        tap(banner);

        // The tap starts an activity for the banner's link.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://game.example/1", opened.getDataString());
        assertTrue(events.toString(), events.contains("click 1"));
        Hosts.await(() -> events.contains("closed"));
        assertTrue(!dialog.isShowing());

        // The second round repeats the tap when no activity can handle the link. The click must
        // still be reported and the ad must still close.
        events.clear();
        Dialog again = loadAndShow(1);
        shadowOf(activity.getApplication()).checkActivities(true); // nothing opens the link now
        tap(again.findViewById(R.id.image_type_1_to_4));
        assertTrue(events.toString(), events.contains("click 1"));
        Hosts.await(() -> events.contains("closed"));
    }

    @Test
    public void aCancelledTouchReleasesTheHold() {
        final List<String> touches = new ArrayList<>();
        MobImageView banner = new MobImageView(activity, null);
        banner.setViewListener(new MobImageView.ImageViewListener() {
            public void onClick(View view) { touches.add("click"); }
            public void onLongPress(View view) { }
            public void onScroll() { }
            public void onHold() { touches.add("hold"); }
            public void onHoldRelease() { touches.add("release"); }
        });
        long now = SystemClock.uptimeMillis();
        // A DOWN reports a hold, and the CANCEL that follows reports its release and no click.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertEquals("[hold, release]", touches.toString());
    }

    @Test
    public void closeButtonAndTapOutsideCloseTheAd() throws Exception {
        Dialog dialog = loadAndShow(1);
        // The close button and a tap on the root layout outside the banner both close the ad.
        dialog.findViewById(R.id.btn_close).performClick();
        Hosts.await(() -> events.contains("closed"));

        events.clear();
        Dialog again = loadAndShow(1);
        tap(again.findViewById(R.id.layout_root));
        Hosts.await(() -> events.contains("closed"));
    }

    @Test
    public void aLoadWhileOneRunsReports100AndTheFirstGoesOn() throws Exception {
        serveAd(1);
        Ads ads = new Ads(activity, events);
        // The assertion allows one "error 100" across these three overlapping load calls and a
        // single "loaded", so the load that started first carries on.
        ads.getmIntertitialAd().loadDataAds();
        ads.loadAd();
        ads.getmIntertitialAd().loadDataAds();
        Hosts.await(() -> events.contains("loaded"));
        assertEquals("[error 100, loaded]", events.toString());
    }

    @Test
    public void anUnreachableServerReports100ShowWithoutAnAd101AndWithoutNetwork100() throws Exception {
        Ads ads = new Ads(activity, events);
        // With the server down, loading reports 100 with a "Connection error: " message. Showing
        // with no ad reports 101. Showing without an active network reports 100.
        server.shutdown();
        ads.loadAd();
        Hosts.await(() -> !events.isEmpty());
        assertTrue(events.lastErrorMessage, events.lastErrorMessage.startsWith("Connection error: "));
        ads.show();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ads.show();
        assertEquals("[error 100, error 101, error 100]", events.toString());
    }

    /**
     * Sends a DOWN and then an UP 10 ms later at the same point, which the banner treats as a
     * click.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
