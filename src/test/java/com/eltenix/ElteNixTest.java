/*
 * Exercises the ElteNix analytics SDK end to end against AnalyticsServer. Facade calls must arrive
 * as gzipped JSON metrics keyed by a short code. A clock check compares device time with the
 * server's answer. The device ID is kept in a file. A received push is reported, shown as a
 * notification, and reported again when opened. setUp creates a fresh server, which also redirects
 * MAIN_SERVER, and tearDown stops it. Several steps poll with sleeps while idling the main looper,
 * because the SDK sends from background threads.
 */
package com.eltenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.PowerManager;

import com.elravo.flowerhouseandroid.Game;
import com.eltenix.cheat.consts.TimeStatus;
import com.eltenix.cheat.device.DeviceId;
import com.eltenix.cheat.device.TimeVerifier;
import com.eltenix.core.ElteNix;
import com.eltenix.core.data.consts.EndSessionEvent;
import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.data.consts.StartSessionEvent;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.push.logic.GcmBroadcastReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ElteNixTest {
    private AnalyticsServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new AnalyticsServer();
        app = RuntimeEnvironment.getApplication();
        // The shadow application must have INTERNET granted before the SDK makes network calls.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void facadeEventsReachTheServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ElteNix.init(activity, "app-id", "secret");
        ElteNix.startSession(StartSessionEvent.New);
        assertEquals("New", server.nextMetric().getJSONObject("ss").getString("type"));
        // The query carries the app id, a 36-character UUID, an empty user and a 32-hex-digit
        // signature. user stays empty until setUserUdid is called.
        assertTrue(server.queries.poll().matches("f=metrics&id=app-id&uid=[-0-9a-f]{36}&user=&sig=[0-9a-f]{32}"));

        CustomEventParams params = new CustomEventParams();
        params.putString("from", "shop");
        params.putInteger("gold", 5);
        params.putDate("when", new Date(1000L));
        // Three named params plus eight numbered ones make 11 puts, yet the expected count is 10.
        // n7, the last put, must be missing, while n0 to n6 are kept.
        for (int i = 0; i < 8; i++) {
            params.putInteger("n" + i, i);
        }
        assertEquals(10, params.getParamsCount());
        ElteNix.customEvent("FreeGold", params);
        JSONObject event = server.nextMetric().getJSONObject("ce").getJSONArray("entries").getJSONObject(0);
        assertEquals("FreeGold", event.getString("name"));
        // Values are grouped by type under p.t1: strings under string, numbers under double and
        // dates under date as epoch milliseconds, so new Date(1000L) reads back as 1000.
        JSONObject values = event.getJSONArray("entries").getJSONObject(0).getJSONObject("p").getJSONObject("t1");
        assertEquals("shop", values.getJSONObject("string").getString("from"));
        assertEquals(5, values.getJSONObject("double").getInt("gold"));
        assertEquals(1000L, values.getJSONObject("date").getLong("when"));
        assertTrue(values.getJSONObject("double").has("n6"));
        assertTrue(!values.getJSONObject("double").has("n7"));

        ElteNix.levelUp(7);
        assertEquals(7, server.nextMetric().getJSONObject("lu").getInt("level"));
        ElteNix.realPayment("gems", 1.99f, "T-1", "USD");
        JSONObject payment = server.nextMetric().getJSONObject("rp");
        assertEquals("T-1", payment.getString("transaction"));
        // The float 1.99f is compared with a tolerance, because its double form is not exactly
        // 1.99.
        assertEquals(1.99, payment.getDouble("price"), 0.001);
        ElteNix.tutorialCompleted(-2);
        assertEquals(-2, server.nextMetric().getJSONObject("tr").getInt("step"));
        ElteNix.setUserUdid("player-9");
        assertEquals("player-9", server.nextMetric().getJSONObject("ui").getString("udid"));
        ElteNix.socialNetworkConnect(SocialNetwork.Facebook);
        assertEquals("Facebook", server.nextMetric().getJSONObject("sc").getString("network"));
        ElteNix.endSession(EndSessionEvent.Suspended);
        assertEquals("Suspended", server.nextMetric().getJSONObject("se").getString("type"));
        // Clearing the queue isolates the next request, whose query must now carry user=player-9
        // from setUserUdid.
        server.queries.clear();
        ElteNix.levelUp(8);
        server.nextMetric();
        assertTrue(server.queries.poll().contains("&user=player-9&"));
    }

    @Test
    public void clockCheckComparesWithTheServersTime() throws Exception {
        ElteNix.init(Robolectric.buildActivity(Activity.class).get(), "app-id", "secret");
        List<TimeStatus> statuses = new ArrayList<>();
        // An empty time answer must produce no status at all. The sleep and the looper idle give a
        // stray callback time to arrive before the check.
        server.timeAnswer = "";
        TimeVerifier.getInstance().verify(statuses::add);
        assertTrue(server.queries.poll(10, java.util.concurrent.TimeUnit.SECONDS).startsWith("f=get_current_time&id=app-id&uid="));
        Thread.sleep(200);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(statuses.isEmpty());

        long now = System.currentTimeMillis() / 1000;
        // The device clock against the server's: right, two hours ahead, two hours behind.
        long[] serverTimes = {now, now - 7200, now + 7200};
        for (int k = 0; k < 3; k++) {
            server.timeAnswer = "{\"time\":" + serverTimes[k] + "}";
            java.lang.reflect.Field instance = TimeVerifier.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // Clears TimeVerifier's singleton by reflection, so each round makes a new time
            // request instead of reusing the earlier state.
            instance.set(null, null);
            TimeVerifier.getInstance().verify(statuses::add);
            // Waits up to 100 rounds of 50 ms for this round's status to be added before moving
            // on.
            for (int i = 0; i < 100 && statuses.size() == k; i++) {
                Thread.sleep(50);
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
            }
        }
        assertEquals(java.util.Arrays.asList(TimeStatus.Valid, TimeStatus.Forward, TimeStatus.Rewind), statuses);
    }

    @Test
    public void deviceIdIsStableAndStored() {
        String udid = DeviceId.getUdid(app);
        assertEquals(udid, DeviceId.getUdid(app));
        // The returned UDID must equal the text stored in the app's private file store_for_udid.
        assertEquals(udid, IOUtils.loadString(app.getFileStreamPath("store_for_udid")));
    }

    @Test
    public void pushIsReportedAndShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);
        // _k carries the push id as text, and the pr metric must report it as the integer 42.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("_k", "42").putExtra("title", "Garden").putExtra("alert", "Your roses bloomed");
        new GcmBroadcastReceiver().onReceive(app, push);
        assertEquals(42, server.nextMetric().getJSONObject("pr").getInt("pushId"));
        // The push wakes the screen for a moment, not for good.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // Advancing the clock six seconds must release the wake lock, so it must be taken with a
        // timeout of at most that length.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        assertFalse(wakeLock.isHeld());
        Intent started = shadowOf(app).getNextStartedService();
        // The receiver must hand the push on by starting GcmIntentService.
        assertEquals("com.eltenix.push.logic.GcmIntentService", started.getComponent().getClassName());

        Robolectric.buildService(com.eltenix.push.logic.GcmIntentService.class, started).create().startCommand(0, 1);
        // The service handles the intent on its own worker thread.
        Notification shown = null;
        // Polls for notification id 1 for up to about five seconds.
        for (int i = 0; i < 100 && shown == null; i++) {
            Thread.sleep(50);
            shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        }
        assertNotNull(shown);
        assertEquals("Garden", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your roses bloomed", shown.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent behind the notification's content intent must keep the _k extra, so the
        // opened game can report which push was tapped.
        Intent launch = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("42", launch.getStringExtra("_k"));

        // Tapped while the game runs: one push open, in the session already started.
        ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
        assertTrue(server.nextMetric().has("ss"));
        // Delivering the launch intent to the running game must send exactly one po metric. The
        // pause and the empty poll afterwards check that no second metric follows.
        game.newIntent(launch);
        assertEquals(42, server.nextMetric().getJSONObject("po").getInt("pushId"));
        Thread.sleep(300);
        assertNull(server.metrics.poll());
    }
}
