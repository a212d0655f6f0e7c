/*
 * Robolectric tests of the SDK's server tasks against a MockWebServer started by Hosts. setUp
 * initializes the SDK with an app key, an access token and a character whose area is 3 and role is
 * 77, and these values reappear in request headers and bodies. Each test queues a canned response,
 * runs a task, waits until its listener writes into results, then checks the recorded request
 * through take(). results is a synchronized list because task callbacks add to it while the test
 * thread polls it.
 */
package com.caldaza.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.caldaza.CaldaZaSDK;
import com.caldaza.Hosts;
import com.caldaza.component.GameConfigManager;
import com.caldaza.model.CharacterInfo;
import com.caldaza.model.IngameNoti;
import com.caldaza.model.UserInfo;
import com.caldaza.utils.NotificationUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class GameServerTasksTest {
    /**
     * The app_key value the info request must send in its form body. It is compared verbatim.
     */
    private static final String SIGNED_APP_KEY = "292f6a166a57f7937df06d14475424548a4886c683bc0a91721448d15487f45e";
    private MockWebServer server;
    private Activity activity;
    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = Hosts.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CaldaZaSDK.init(activity, "app-key");
        GameConfigManager.getInstance().setAccessToken("token-1");
        GameConfigManager.getInstance().setCharacterInfo(new CharacterInfo("3", "77"));
    }

    @After
    public void tearDown() throws Exception {
        Hosts.stop(server);
    }

    /**
     * Wraps JSON as Base64 without line breaks under "data", which is the encoding these tasks
     * decode.
     */
    private static String encoded(String json) {
        return "{\"data\":\"" + Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\"}";
    }

    /**
     * Waits up to 5 seconds for the next request and checks the token and app key headers that
     * setUp's values must produce.
     */
    private RecordedRequest take() throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("token-1", request.getHeader("caldaza-token"));
        assertEquals("app-key", request.getHeader("caldaza-appkey"));
        return request;
    }

    private GetCheckForceLogoutTask.Listener forceLogoutListener() {
        return new GetCheckForceLogoutTask.Listener() {
            public void onSuccess(Boolean isAuth) { results.add(isAuth); }
            public void onFailure(Throwable throwable) { results.add("failure"); }
        };
    }

    @Test
    public void forceLogoutCheckReportsIsAuthOrTheHttpError() throws Exception {
        // The force-logout reply is plain JSON, not Base64. A 500 status reaches onFailure instead
        // of onSuccess.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"is_auth\":true}}"));
        new GetCheckForceLogoutTask(activity, forceLogoutListener()).execute();
        Hosts.await(() -> results.size() == 1);
        assertEquals("/check_force_logout", take().getPath());

        server.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        new GetCheckForceLogoutTask(activity, forceLogoutListener()).execute();
        Hosts.await(() -> results.size() == 2);
        assertEquals(Arrays.asList(true, "failure"), results);
    }

    /**
     * Records how many results exist before the call, so the wait ends once this sign-in's own
     * callback has fired.
     */
    private void signIn(MockResponse answer) {
        server.enqueue(answer);
        final int before = results.size();
        new GetInfoAfterAuthenTask(new GetInfoAfterAuthenTask.Listener() {
            public void onSuccess(UserInfo userInfo) { results.add(userInfo == null ? "no user" : userInfo); }
            public void forceLogout() { results.add("force logout"); }
            public void onFailure(Throwable throwable) { results.add("failure"); }
        }).execute();
        Hosts.await(() -> results.size() > before);
    }

    /**
     * userInfo must end with a comma when non-empty, and extra must begin with one. Each payload
     * has notification ntfId flagged noti true and notification 99 flagged noti false.
     */
    private static String info(String saveLogin, String userInfo, int ntfId, String extra) {
        return encoded("{\"saveLogin\":\"" + saveLogin + "\"," + userInfo
                + "\"ntf\":[{\"id\":" + ntfId + ",\"title\":\"Gift " + ntfId + "\",\"noti\":true},{\"id\":99,\"noti\":false}],"
                + "\"enable_timer\":true,\"timer\":[{\"title\":\"Event\",\"end_time\":1767225600000}]" + extra + "}");
    }

    @Test
    public void infoAfterSignInFillsTheUserAndKeepsTheRest() throws Exception {
        String user = "\"userInfo\":{\"user_id\":\"42\",\"user_name\":\"Ann\"},";
        // The first sign-in uses saveLogin "true" and includes a menu, a popup, show_qc 2 and
        // dashboard enabled, all of which must land in GameConfigManager and the preferences.
        signIn(new MockResponse().setBody(info("true", user, 7, ",\"menu\":[{\"title\":\"Shop\",\"link\":\"http://shop\"}],"
                + "\"enable_dashboard\":true,\"show_qc\":2,\"pop\":{\"is_show\":true,\"link\":\"http://pop\"}")));

        RecordedRequest request = take();
        assertEquals("/info_after_authen", request.getPath());
        assertEquals("app_key=" + SIGNED_APP_KEY, request.getBody().readUtf8());
        UserInfo userInfo = (UserInfo) results.get(0);
        assertEquals("Ann", userInfo.getUserName());
        assertTrue(userInfo.isEnableTimer());
        assertEquals(1767225600000L, userInfo.getTimerData().getTimers().get(0).getEndTime());
        GameConfigManager config = GameConfigManager.getInstance();
        assertEquals("http://shop", config.getMobMenu().getItems().get(0).getLink());
        assertTrue(config.getMobPopup().isShow());
        assertTrue(config.isShow_qc());
        assertTrue(config.hasUnreadNotifications());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean("shared_pref_db_enabled", false));
        assertTrue(prefs.getBoolean("shared_pref_show_ads", false));

        // A saveLogin of "1" is also accepted. These replies have no menu or dashboard, so the
        // stored menu becomes null and the dashboard preference is removed. Notification 8 arrives
        // twice but is stored once beside 7, and 99 is never stored, which gives two entries with
        // "Gift 8" second.
        signIn(new MockResponse().setBody(info("1", user, 8, "")));
        signIn(new MockResponse().setBody(info("1", user, 8, "")));
        assertTrue(results.get(2) instanceof UserInfo);
        Context app = CaldaZaSDK.getApplicationContext();
        assertEquals(2, NotificationUtils.getNtfs(app).size());
        assertEquals("Gift 8", NotificationUtils.getNtfs(app).get(1).getTitle());
        assertNull(config.getMobMenu());
        assertFalse(prefs.contains("shared_pref_db_enabled"));
    }

    @Test
    public void infoAfterSignInRefusesOtherSaveLoginValuesAMissingUserOrTitleAnd403() throws Exception {
        // With saveLogin "false" the task reports no user and stores no notifications. With
        // "true", a missing userInfo fails, as does a notification without a title. A 403 reports
        // force logout, and a 500 reports failure.
        signIn(new MockResponse().setBody(info("false", "", 5, "")));
        assertTrue(NotificationUtils.getNtfs(activity).isEmpty());
        signIn(new MockResponse().setBody(info("true", "", 5, "")));
        signIn(new MockResponse().setBody(encoded("{\"saveLogin\":\"true\",\"ntf\":[{\"id\":3,\"noti\":true}]}")));
        signIn(new MockResponse().setResponseCode(403).setBody("{}"));
        signIn(new MockResponse().setResponseCode(500).setBody("{}"));
        assertEquals(Arrays.asList("no user", "failure", "failure", "force logout", "failure"), results);
    }

    @Test
    public void ingameNotificationsAreDecodedWithTheTabletFlag() throws Exception {
        // The sw600dp qualifier makes the task add tablet=1 to its query.
        RuntimeEnvironment.setQualifiers("sw600dp");
        server.enqueue(new MockResponse().setBody(encoded("[{\"id\":1,\"title\":\"Hello\"}]")));
        new GetIngameNotificationTask(activity, new GetIngameNotificationTask.Listener() {
            public void onSuccess(ArrayList<IngameNoti> list) { results.addAll(list); }
            public void onFailure(Throwable throwable) { results.add("failure"); }
        }).execute();
        Hosts.await(() -> !results.isEmpty());
        assertEquals("/ingame_notifications?tablet=1", take().getPath());
        assertEquals("Hello", ((IngameNoti) results.get(0)).getTitle());
    }

    @Test
    public void paypalReceiptReachesTheServerWithTheCharacter() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        new ProcessPaypalReceiptTask("r-1", new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) { results.add(response.code()); }
            public void onFailure(Call<ResponseBody> call, Throwable t) { results.add("failure"); }
        }).execute();
        Hosts.await(() -> !results.isEmpty());
        RecordedRequest request = take();
        assertEquals("/paypal_receipt", request.getPath());
        // The form body carries the receipt plus the area and role from the character set in
        // setUp.
        assertEquals("receipt=r-1&area_id=3&role_id=77", request.getBody().readUtf8());
        assertEquals(200, results.get(0));
    }

    @Test
    public void pushTokenGoesToTheNewThenTheOldServer() throws Exception {
        // Two responses are queued because one token registration sends two requests: user id and
        // reg id to /save_fcm, then only the reg id to /save_fcm_old.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        new RegisterTokenAndTask("42", "reg-9").execute();
        RecordedRequest first = take();
        assertEquals("/save_fcm", first.getPath());
        assertEquals("user_id=42&reg_id=reg-9", first.getBody().readUtf8());
        RecordedRequest second = take();
        assertEquals("/save_fcm_old", second.getPath());
        assertEquals("reg_id=reg-9", second.getBody().readUtf8());
    }

    @Test
    public void clientEventAndReadMarkReachTheServer() throws Exception {
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        new SaveEventClientTask("{\"level\":3}").execute();
        RecordedRequest event = take();
        assertEquals("/save_event_client", event.getPath());
        // The event JSON is sent URL-encoded as the data form field.
        assertEquals("data=%7B%22level%22%3A3%7D", event.getBody().readUtf8());
        new SaveReadTask().execute();
        assertEquals("/save_read", take().getPath());
    }

    /**
     * One object collects both delivery paths. Tasks built with a context send a local
     * "UploadBitmap" broadcast, and tasks built with a callback call onSuccess or onFailure.
     */
    private class UploadRecorder extends BroadcastReceiver implements UploadBitmapTask.Callback, UploadListBitmapTask.Callback {
        @Override
        public void onReceive(Context context, Intent intent) { results.add("broadcast " + intent.getStringExtra("result")); }
        @Override
        public void onSuccess(int code, String result) { results.add(code + " " + result); }
        @Override
        public void onFailure(Throwable throwable) { results.add("failure"); }
    }

    private String uploaded() throws Exception {
        RecordedRequest request = take();
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readString(StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("\r\n\r\n\u0089PNG"));
        return request.getPath();
    }

    @Test
    public void uploadsPostEachImageAndDeliverTheReply() throws Exception {
        UploadRecorder recorder = new UploadRecorder();
        LocalBroadcastManager.getInstance(activity).registerReceiver(recorder, new IntentFilter("UploadBitmap"));
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        String url = server.url("/upload").toString();
        for (int i = 1; i <= 6; i++) {
            server.enqueue(new MockResponse().setBody("reply " + i));
        }

        // Six replies are used in order: one each by the two single uploads and two each by the
        // list uploads. Each list task reports only the reply to its last image, which is why the
        // waits are for replies 4 and 6.
        new UploadBitmapTask(activity, url, bitmap).execute();
        Hosts.await(() -> results.contains("broadcast reply 1"));
        new UploadBitmapTask(url, bitmap, recorder).execute();
        Hosts.await(() -> results.contains("200 reply 2"));
        new UploadListBitmapTask(activity, url, new ArrayList<>(Arrays.asList(bitmap, bitmap))).execute();
        Hosts.await(() -> results.contains("broadcast reply 4"));
        new UploadListBitmapTask(url, new ArrayList<>(Arrays.asList(bitmap, bitmap)), recorder).execute();
        Hosts.await(() -> results.contains("200 reply 6"));

        // Six multipart requests reached /upload, yet only four results were delivered, one per
        // task.
        for (int i = 0; i < 6; i++) {
            assertEquals("/upload", uploaded());
        }
        assertEquals(4, results.size());
    }
}
