/*
 * Robolectric tests of video ads. serve puts an encrypted VIDEO ad on the mock server with a
 * footer, an end image and a close rule. show registers a fake media file with ShadowMediaPlayer,
 * loads and shows the ad, and returns its dialog. play moves the main looper's clock forward,
 * which is how the tests stand in for video time passing. players collects the shadow of every
 * MediaPlayer created, in order, so the tests can check whether each one was released and can fire
 * its error callbacks.
 */
package com.caldaza.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caldaza.Hosts;
import com.caldaza.ads.utils.EncryptionUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest extends AdServerTest {
    private static final String VIDEO = "http://video.example/ad.mp4";
    @Before
    public void useA32ByteKey() {
        AdsManager.setApiKey("0123456789abcdef0123456789abcdef");
    }

    private Ads ads;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        // Each new MediaPlayer adds its shadow here, so index 0 is the first player created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * footer is 1 or 0 for the footer's enable flag. closeType and closeSeconds give the close
     * rule. The video URL itself is never served by the mock server.
     */
    private void serve(String closeType, int closeSeconds, int footer) throws Exception {
        String ad = "{\"type\":\"VIDEO\",\"video\":{\"240p\":\"" + VIDEO + "\"},"
                + "\"image\":[{\"img_source\":\"" + server.url("/end.png") + "\",\"link\":\"http://game.example\"}],"
                + "\"footer\":{\"enable\":" + footer + ",\"stars\":4.7,\"logo\":\"" + server.url("/logo.png")
                + "\",\"title\":\"A game\",\"install_link\":\"http://store.example/a\"},"
                + "\"close\":{\"type\":\"" + closeType + "\",\"number_second\":" + closeSeconds + "}}";
        final String body = new JSONObject().put("data", EncryptionUtils.encryptionDataAES(ad)).toString();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/api/get_ads")
                        ? new MockResponse().setBody(body) : new MockResponse().setBody(Hosts.png(40, 40));
            }
        });
    }

    private Dialog show(String closeType, int closeSeconds, int footer, int videoMs) throws Exception {
        // Without this entry the player finds no media at VIDEO, which is how the failure test
        // gets error 103. videoMs sets the video's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(VIDEO), null),
                new ShadowMediaPlayer.MediaInfo(videoMs, 0));
        serve(closeType, closeSeconds, footer);
        play(100); // lets a dismissed dialog's last frame run, which the looper waits for
        ads = new Ads(activity, events);
        ads.loadAd();
        Hosts.await(() -> events.contains("loaded"));
        // From here the clock moves only as the test plays the video, not with its progress bar.
        ShadowChoreographer.setPaused(true);
        ads.show();
        play(100);
        assertTrue(events.contains("opened"));
        return ShadowDialog.getLatestDialog();
    }

    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int visibility(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    @Test
    public void videoAdPlaysShowsTheEndImageAndCloses() throws Exception {
        // VIDEO_TIME_UP keeps the close control hidden until the video ends.
        Dialog dialog = show("VIDEO_TIME_UP", 0, 1, 10000);

        assertEquals(View.VISIBLE, visibility(dialog, R.id.ll_footer));
        assertEquals("A game", ((TextView) dialog.findViewById(R.id.txt_game_name_bottom)).getText().toString());
        // The 4.7 stars sent with the ad appear as a rating of 4.
        assertEquals(4f, ((RatingBar) dialog.findViewById(R.id.rate_star)).getRating(), 0f);
        assertEquals(View.GONE, visibility(dialog, R.id.rl_close));

        // Running 10500 ms goes past the 10000 ms video, so the player is swapped for the end
        // image and the close icon appears.
        play(10500);

        assertEquals(View.GONE, visibility(dialog, R.id.player_view));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.img_video));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.img_close));
        dialog.findViewById(R.id.rl_close).performClick();
        Hosts.await(() -> events.contains("closed"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeRulesShowTheCloseButtonWhenTheyAllow() throws Exception {
        // IMMEDIATE shows the close icon at once and, with footer 0, hides the footer.
        Dialog immediate = show("IMMEDIATE", 0, 0, 10000);
        assertEquals(View.GONE, visibility(immediate, R.id.ll_footer));
        assertEquals(View.VISIBLE, visibility(immediate, R.id.img_close));
        immediate.dismiss();

        events.clear();
        // COUNTDOWN 5 first shows the countdown text, and a click on close does nothing. After
        // 6100 ms the text gives way to the icon.
        Dialog countdown = show("COUNTDOWN", 5, 0, 10000);
        assertEquals(View.VISIBLE, visibility(countdown, R.id.tv_close));
        assertEquals(View.GONE, visibility(countdown, R.id.img_close));
        countdown.findViewById(R.id.rl_close).performClick();
        assertTrue("closed before the countdown ended", countdown.isShowing());
        play(6100);
        assertEquals(View.GONE, visibility(countdown, R.id.tv_close));
        assertEquals(View.VISIBLE, visibility(countdown, R.id.img_close));
        countdown.dismiss();

        events.clear();
        // A 30-second countdown on a 4000 ms video keeps close hidden until the video ends at
        // about 4000 ms, not until the countdown runs out.
        Dialog shortVideo = show("COUNTDOWN", 30, 0, 4000);
        assertEquals(View.GONE, visibility(shortVideo, R.id.rl_close));
        play(4100);
        assertEquals(View.VISIBLE, visibility(shortVideo, R.id.rl_close));
        assertEquals(View.VISIBLE, visibility(shortVideo, R.id.img_close));
    }

    @Test
    public void aPlayerIsReleasedWhenItsAdClosesOrAnotherReplacesIt() throws Exception {
        Dialog dialog = show("IMMEDIATE", 0, 0, 10000);
        // Cancelling the dialog releases its player, which leaves it in the END state.
        dialog.cancel();
        assertEquals(State.END, players.get(0).getState());
        play(100);
        // Each load creates a new player. The second load comes before the second ad was shown, so
        // it must release player 1.
        ads.loadAd();
        Hosts.await(() -> players.size() == 2);
        ads.loadAd(); // the next ad, before this one was shown
        Hosts.await(() -> players.size() == 3);
        assertEquals(State.END, players.get(1).getState());
    }

    @Test
    public void aVideoThatFailsReports103AndCanBeClosed() throws Exception {
        // No media info is registered here, so loading reports 103 and nothing else.
        serve("VIDEO_TIME_UP", 0, 0); // no media is found at its url
        new Ads(activity, events).loadAd();
        Hosts.await(() -> !events.isEmpty());
        assertEquals("[error 103]", events.toString());

        Dialog dialog = show("VIDEO_TIME_UP", 0, 0, 10000);
        assertEquals(View.GONE, visibility(dialog, R.id.rl_close));
        // Simulates a playback error on the newest player. The close control must then appear even
        // though the video never ended.
        players.get(players.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(View.VISIBLE, visibility(dialog, R.id.rl_close));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.img_close));
    }

    @Test
    public void downloadOpensTheInstallLink() throws Exception {
        Dialog dialog = show("IMMEDIATE", 0, 1, 10000);
        // The first click starts the install link. With no app able to handle it, a second click
        // must leave the dialog open.
        dialog.findViewById(R.id.btn_download_game).performClick();
        assertEquals("http://store.example/a", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        shadowOf(activity.getApplication()).checkActivities(true); // no app opens the link now
        dialog.findViewById(R.id.btn_download_game).performClick();
        assertTrue(dialog.isShowing());
    }
}
