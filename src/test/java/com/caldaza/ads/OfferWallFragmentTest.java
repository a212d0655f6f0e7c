/*
 * Tests OfferWallFragment against a MockWebServer dispatcher. Paths under /api/offerwall answer
 * with the given wall text, paths starting with /gone answer 404, and every other path gets a 300
 * x 150 image, GIF when the path ends in .gif and PNG otherwise. INSTALLED is made to look
 * installed with a launcher activity, so the tests can tell open from install, and each test waits
 * for the listener's loaded or error event before reading views.
 */
package com.caldaza.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.caldaza.Hosts;
import com.caldaza.ads.helper.autoscrollviewpager.AutoScrollViewPager;
import com.caldaza.ads.utils.EncryptionUtils;
import com.caldaza.ads.views.ExpandableHeightGridView;
import com.caldaza.ads.views.MobIndicator;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OfferWallFragmentTest extends AdServerTest {
    private static final String INSTALLED = "com.installed.game";
    /**
     * Registers the package and a resolve answer for a MAIN/LAUNCHER intent limited to it, so a
     * launch lookup for INSTALLED finds INSTALLED.Main.
     */
    @Before
    public void installGame() {
        PackageInfo info = new PackageInfo();
        info.packageName = INSTALLED;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = INSTALLED;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = INSTALLED;
        launcher.activityInfo.name = INSTALLED + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(INSTALLED), launcher);
    }

    /**
     * One wall entry: count_downloaded is a string and coin a number, open_url ends in the name,
     * and the icon and banner point at the mock server so image loading goes through the
     * dispatcher.
     */
    private String item(String name, String count, int coin, String pkg) {
        return "{\"name\":\"" + name + "\",\"count_downloaded\":\"" + count + "\",\"coin\":" + coin
                + ",\"package_name\":\"" + pkg + "\",\"open_url\":\"http://store.example/" + name
                + "\",\"app_icon\":\"" + server.url("/icon.png") + "\",\"banner\":\"" + server.url("/f.png") + "\"}";
    }

    private OfferWallFragment open(String wall) {
        return open(wall, new OfferWallFragment(activity));
    }

    private OfferWallFragment open(final String wall, OfferWallFragment fragment) {
        // commitNow attaches the fragment at once, and the first test finds the loading dialog up
        // right after it, so the dispatcher must be in place before the commit.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/api/offerwall")) {
                    return new MockResponse().setBody(wall);
                }
                return path.startsWith("/gone") ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(path.endsWith(".gif") ? Hosts.gif(300, 150) : Hosts.png(300, 150));
            }
        });
        fragment.setAdListener(events);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * The wall most tests use slides every 3000 ms. Its featured entries are First (5 coins, not
     * installed) and Second (0 coins, installed); its items are Open (installed), Coin (7 coins,
     * 12500 downloads) and Free (0 coins, 9999 downloads, not installed).
     */
    private String fullWall() {
        return "{\"status\":1,\"error\":\"\",\"auto_slide_time\":3000,\"featured\":["
                + item("First", "12500", 5, "com.first") + "," + item("Second", "100", 0, INSTALLED)
                + "],\"items\":[" + item("Open", "50", 0, INSTALLED) + "," + item("Coin", "12500", 7, "com.coin")
                + "," + item("Free", "9999", 0, "com.free") + "]}";
    }

    @Test
    public void offerWallShowsFeaturedBannersAndARowPerItem() throws Exception {
        OfferWallFragment fragment = open(fullWall());
        // The loading dialog is up as soon as the fragment is added, and it must be gone once
        // loaded is reported.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Hosts.await(() -> events.contains("loaded"));

        RecordedRequest request = server.takeRequest();
        // The first request carries its parameters in the data query value, URL-encoded and
        // encrypted; decryptionDataAES turns it back into JSON, whose user_id must be the 42 set
        // by AdServerTest.
        String data = URLDecoder.decode(request.getPath().replaceFirst(".*data=", ""), "UTF-8");
        JSONObject params = new JSONObject(EncryptionUtils.decryptionDataAES(data.getBytes("UTF-8")));
        assertEquals("42", params.getString("user_id"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        View root = fragment.getView();
        AutoScrollViewPager pager = root.findViewById(R.id.view_pager);
        // One pager page and one indicator dot per featured entry.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("First", ((TextView) root.findViewById(R.id.tv_name_game)).getText().toString());
        MobIndicator indicators = root.findViewById(R.id.layout_offerwall_indicators);
        assertEquals(2, indicators.getChildCount());
        Button featuredCoin = root.findViewById(R.id.btn_coin);
        View featuredDownload = root.findViewById(R.id.btn_download_now);
        assertEquals(View.VISIBLE, featuredCoin.getVisibility());
        // First offers 5 coins, so its coin button reads +5 and the download button is hidden;
        // tapping the coin button opens First's open_url.
        assertEquals("+5", featuredCoin.getText().toString());
        assertEquals(View.INVISIBLE, featuredDownload.getVisibility());
        featuredCoin.performClick();
        assertEquals("http://store.example/First", shadowOf(activity).getNextStartedActivity().getDataString());

        ExpandableHeightGridView grid = root.findViewById(R.id.spotsView);
        assertEquals(3, grid.getAdapter().getCount());
        // Rows follow item order; Open's package is installed, so the row shows the open button
        // instead of install.
        View open = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, open.findViewById(R.id.btn_open).getVisibility());
        assertEquals(View.INVISIBLE, open.findViewById(R.id.btn_install).getVisibility());
        View coin = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.VISIBLE, coin.findViewById(R.id.btn_coin_item).getVisibility());
        assertEquals("+7", ((Button) coin.findViewById(R.id.btn_coin_item)).getText().toString());
        // A count of 12500 displays as 12K, while the 9999 of the next row is shown whole.
        assertEquals("12K", ((TextView) coin.findViewById(R.id.tv_number)).getText().toString());
        View free = grid.getAdapter().getView(2, null, grid);
        assertEquals(View.VISIBLE, free.findViewById(R.id.btn_install).getVisibility());
        assertEquals(View.INVISIBLE, free.findViewById(R.id.btn_coin_item).getVisibility());
        assertEquals("9999", ((TextView) free.findViewById(R.id.tv_number)).getText().toString());

        // Waiting 3100 ms passes the 3000 ms auto_slide_time, so the pager moves to Second; with 0
        // coins and its package installed, the download button shows and launches INSTALLED.Main,
        // and dot 1 turns white.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Second", ((TextView) root.findViewById(R.id.tv_name_game)).getText().toString());
        assertEquals(View.INVISIBLE, featuredCoin.getVisibility());
        assertEquals(View.VISIBLE, featuredDownload.getVisibility());
        featuredDownload.performClick();
        assertEquals(new ComponentName(INSTALLED, INSTALLED + ".Main"), shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(Color.WHITE, ((GradientDrawable) indicators.getChildAt(1).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void aGifFirstBannerSizesThePagerByItsRatio() throws Exception {
        // replaceFirst changes only First's banner to a GIF; its 300 x 150 size must make the
        // pager half as tall as it is wide, e.g. 1080 wide gives 540 high.
        OfferWallFragment fragment = open(fullWall().replaceFirst("/f.png", "/f.gif"));
        Hosts.await(() -> events.contains("loaded"));
        ViewGroup.LayoutParams size = fragment.getView().findViewById(R.id.view_pager).getLayoutParams();
        assertTrue(size.toString(), size.width > 0);
        assertEquals(size.width / 2, size.height);
    }

    @Test
    public void tapsLaunchTheInstalledAppOrOpenItsUrl() throws Exception {
        // as the system makes it again after a rotation: through the constructor without an activity
        OfferWallFragment fragment = open(fullWall(), OfferWallFragment.newInstance("a", "b"));
        Hosts.await(() -> events.contains("loaded"));
        View root = fragment.getView();
        ExpandableHeightGridView grid = root.findViewById(R.id.spotsView);

        // Tapping the installed row launches the package's launcher activity rather than a URL.
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(INSTALLED, INSTALLED + ".Main"), launched.getComponent());

        // Free is not installed, so its install button opens its open_url.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.btn_install).performClick();
        assertEquals("http://store.example/Free", shadowOf(activity).getNextStartedActivity().getDataString());

        AutoScrollViewPager pager = root.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        // Tapping the image of the first banner page opens First's open_url.
        PopupAdTest.tap(pager.getChildAt(0).findViewById(R.id.image_display));
        assertEquals("http://store.example/First", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity.getApplication()).checkActivities(true); // no app opens the url now
        // With activity checks on, nothing resolves the url, so the tap must start nothing instead
        // of failing.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.btn_install).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serverErrorBadJsonAndNoNetworkReportTheirCodes() throws Exception {
        open("{\"status\":0,\"error\":\"Closed today\"}");
        Hosts.await(() -> !events.isEmpty());
        assertEquals("[error 103]", events.toString());
        assertEquals("Closed today", events.lastErrorMessage);

        events.clear();
        open("not json");
        Hosts.await(() -> !events.isEmpty());
        assertEquals("[error 101]", events.toString());

        events.clear();
        open(fullWall().replaceFirst("/f.png", "/gone.png"));
        Hosts.await(() -> !events.isEmpty());
        assertEquals("[error 103]", events.toString());
        // A failed banner load must still close the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        events.clear();
        // With the server shut down, the next request fails to connect.
        server.shutdown();
        open(fullWall());
        Hosts.await(() -> !events.isEmpty());
        assertEquals("[error 100]", events.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        events.clear();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        open(fullWall());
        // There is no await here: with no active network, the error is expected while open is
        // still running, before any request.
        assertTrue(events.toString(), events.get(0).startsWith("error 100"));
    }

    @Test
    public void postBackSendsWhetherTheAppIsInstalled() throws Exception {
        OfferWallFragment fragment = new OfferWallFragment(activity);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse();
            }
        });
        // Without encryption the post-back is a PUT to the given URL that keeps its path and
        // query, and the body holds installed=1 because INSTALLED is present.
        fragment.postBack(activity, "http://ads.example/pb?id=9", INSTALLED, false);
        RecordedRequest plain = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("PUT", plain.getMethod());
        assertEquals("/pb?id=9", plain.getPath());
        assertTrue(plain.getBody().readUtf8().contains("installed=1"));

        fragment.postBack(activity, "http://ads.example/pb", "com.not.installed", true);
        // With encryption the body is data= followed by the URL-encoded, encrypted JSON, whose
        // installed value is 0 for a package that is not installed.
        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        String data = URLDecoder.decode(body.replaceFirst("^data=", ""), "UTF-8");
        assertEquals("0", new JSONObject(EncryptionUtils.decryptionDataAES(data.getBytes("UTF-8"))).getString("installed"));
    }
}
