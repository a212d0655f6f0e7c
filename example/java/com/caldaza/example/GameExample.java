/*
 * Answers each request through one dispatcher that picks a reply by path, then builds GameActivity
 * and steps through it. At each step it waits for a line that the activity's listeners add to
 * reports. The popup is measured and closed first. Then the offer wall is opened from its button,
 * and its featured pager, names and grid rows are read off the activity. Each printed line reads
 * views or counters only after the step that filled them.
 */
package com.caldaza.example;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.caldaza.Hosts;
import com.caldaza.ads.R;
import com.caldaza.ads.utils.EncryptionUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs GameActivity: Robolectric plays Android's part and MockWebServer the ad and offer-wall
 * servers (through caldaza.server), serving the files of example/data. It prints what the SDK
 * reported and what is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Reads a data file as UTF-8 and replaces each {server} placeholder with the mock server's
     * base url, so urls inside the JSON lead back to it.
     */
    private static String data(String name, String server) throws IOException {
        return new String(Files.readAllBytes(Paths.get("example/data", name)), StandardCharsets.UTF_8)
                .replace("{server}", server);
    }

    @Test
    public void run() throws Exception {
        final MockWebServer server = Hosts.start();
        // Drops the trailing slash of the base url, so a "{server}/path" in the data files yields
        // a single slash.
        final String host = server.url("").toString().replaceAll("/$", "");
        final byte[] banner = Files.readAllBytes(Paths.get("example/data/banner.png"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    String path = request.getPath();
                    // The ad JSON is encrypted with the same api key that GameActivity sets before
                    // it calls loadAd, so the key is in place by the time this request arrives.
                    if (path.startsWith("/api/get_ads")) {
                        String ad = EncryptionUtils.encryptionDataAES(data("ad.json", host));
                        return new MockResponse().setBody(new JSONObject().put("data", ad).toString());
                    } else if (path.startsWith("/api/offerwall")) {
                        return new MockResponse().setBody(data("offerwall.json", host));
                    } else if (path.endsWith(".png")) {
                        return new MockResponse().setBody(new Buffer().write(banner));
                    }
                    // Any other path gets an empty 200 answer.
                    return new MockResponse();
                } catch (Exception e) {
                    // A failure while building a reply, such as a missing data file, becomes a 500
                    // answer.
                    return new MockResponse().setResponseCode(500);
                }
            }
        });

        // setup runs the activity through create, start and resume, so onCreate has already
        // started loading the ad.
        final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The dialog lookup below relies on the ad having reported that it opened.
        Hosts.await(() -> game.reports.contains("ad opened"));
        Dialog popup = ShadowDialog.getLatestDialog();
        ViewPager pages = popup.findViewById(R.id.view_pager);
        System.out.println("Popup ad on screen: " + popup.isShowing() + ", " + pages.getAdapter().getCount() + " banner pages");
        popup.findViewById(R.id.btn_close).performClick();
        Hosts.await(() -> game.reports.contains("ad closed"));

        game.offerWallButton.performClick();
        Hosts.await(() -> game.reports.contains("offer wall loaded"));
        ViewPager featured = game.findViewById(R.id.view_pager);
        System.out.println("Offer wall: " + featured.getAdapter().getCount() + " featured banner, first "
                + ((TextView) game.findViewById(R.id.tv_name_game)).getText());
        GridView grid = game.findViewById(R.id.spotsView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter, with no recycled view passed in.
            View row = grid.getAdapter().getView(i, null, grid);
            Button coin = row.findViewById(R.id.btn_coin_item);
            System.out.println("  row: " + ((TextView) row.findViewById(R.id.tv_name_game)).getText()
                    + ", " + ((TextView) row.findViewById(R.id.tv_number)).getText() + " downloads, "
                    + (coin.getVisibility() == View.VISIBLE ? "coin button " + coin.getText() : "install button"));
        }
        System.out.println("Next event in: " + game.nextEvent.getText());
        System.out.println("The SDK reported: " + game.reports);
        // Counts every request the mock server received, banner image downloads included.
        System.out.println("Requests the servers got: " + server.getRequestCount());
        Hosts.stop(server);
    }
}
