/*
 * Runs FzView under Robolectric against a local HttpServer that acts as the portal host. setUp
 * publishes the server's address through a system property, registers FzService's binder for
 * bindService, stores a push token, and puts a new FzView into an activity while counting its
 * observer notifications. Each test drives the view through its controllers' call and sendMessage,
 * idles the main looper, then reads the last script, URL or data from Robolectric's web view
 * shadows. Those shadows keep only the latest value, so each assertion has to come after idling
 * and before the next call. The resource tests send scripted server responses in timed chunks to
 * check how resource batches are split across reads.
 */
package com.elravo.fzmobile.fzview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.flowerhouseandroid.Game;
import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.util.PreferenceStore;
import com.elravo.fzmobile.webview.FzWebView;
import com.sun.net.httpserver.HttpServer;

import engine.Engine;
import engine.GameLauncher;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FzViewTest {
    /**
     * Local HTTP server whose address becomes the host for every URL the view loads; the resource
     * tests add contexts to it per test.
     */
    private HttpServer portal;
    private String host;
    private Activity activity;
    private Application app;
    /**
     * The same controller whose binder is registered for bindService is passed to GameLauncher
     * when a game starts.
     */
    private ServiceController<FzService> service;
    private FzView view;
    /**
     * Counts observer notifications from the view; the overlay test expects exactly one, after
     * back closes the overlay.
     */
    private int closed;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next lines; backlog 0
        // takes the default.
        portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.start();
        host = "http://127.0.0.1:" + portal.getAddress().getPort();
        // Set before any FzView is built, so every expected URL in the tests is this host plus a
        // path.
        System.setProperty("fzmobile.host", host);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = activity.getApplication();
        // The host's part: binding FzService hands over its binder.
        service = Robolectric.buildService(FzService.class).create();
        // Robolectric hands this binder back to any bindService call for the FzService component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(activity, FzService.class), service.get().onBind(null));
        // Stored before the view exists; the first test expects it to reach the hidden page as
        // updatePushToken("tok-1") and to be gone from the store.
        PreferenceStore.putString(activity, "push_token", "tok-1");
        view = new FzView(activity);
        activity.setContentView(view);
        view.getObservable().addObserver(() -> closed++);
        // Runs work posted to the main looper, so each test starts with the hidden page already
        // loaded.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        activity.finish();
        // Stops with no delay, so the next test's setUp starts on a fresh port.
        portal.stop(0);
    }

    private static String js(FzWebView webView) {
        // Only the latest script is kept, so callers idle the looper before reading, and an
        // earlier script is lost once another one runs.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times, idling the looper and sleeping 10 ms each time, so a condition
        // gets about five seconds plus idling time; the final call asserts, so a timeout fails the
        // test instead of returning.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** The game's start: Android starts FzService as the game asked. */
    private FzView startGame() {
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        ShadowLooper.idleMainLooper();
        GameLauncher.deliverStarts(app, service);
        ShadowLooper.idleMainLooper();
        ViewGroup content = game.findViewById(android.R.id.content);
        // Takes the last child of the game's content view, which assumes the FzView was added
        // after everything else there.
        return (FzView) content.getChildAt(content.getChildCount() - 1);
    }

    private void runResources(String files, String script) throws Exception {
        // The count is taken first so the wait can tell this run's engine call apart from earlier
        // ones in the same test.
        int before = Engine.named("nativeRunScriptResource").size();
        // The JSON array is built by joining strings, so files (comma-separated paths) and script
        // must not contain quotes or backslashes.
        view.getControllerHidden().call("runScriptWithCallback", "[\"" + files + "\",\"" + script + "\",\"cb\"]");
        // Waiting for both the new engine call and an inactive script means the next run starts
        // only after this one has finished.
        await(() -> Engine.named("nativeRunScriptResource").size() == before + 1 && !NativeHelper.isScriptActive());
    }

    @Test
    public void startBindsTheServiceAndReadiesTheHiddenPage() throws Exception {
        assertEquals(host + "/scripts", shadowOf(view.getWebViewHidden()).getLastLoadedUrl());
        // The token stored in setUp has already been removed from the store by the time setUp
        // returns.
        assertNull(PreferenceStore.getString(activity, "push_token", null));
        view.getControllerHidden().sendMessage("fzclient_ready");
        // Runs exactly one queued task, so onSDKStart can be read before the push token script,
        // which runs in a later task, replaces it as the last evaluated script.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("onSDKStart();", js(view.getWebViewHidden()));
        ShadowLooper.idleMainLooper();
        assertEquals(";updatePushToken(\"tok-1\");", js(view.getWebViewHidden()));

        // Pause and resume reach both the service's flag and the hidden page.
        view.onPause();
        assertTrue(view.getFzService().isPaused());
        assertEquals("onSDKPause();", js(view.getWebViewHidden()));
        view.onResume();
        assertFalse(view.getFzService().isPaused());
        assertEquals("onSDKResume();", js(view.getWebViewHidden()));

        // Placed below a bar, the view lays its pages out from its own top.
        view.layout(0, 100, 480, 900);
        // Top 100 and bottom 900 give a height of 800, so the first child spans 0 to 800 in the
        // view's own coordinates.
        assertEquals(0, view.getChildAt(0).getTop());
        assertEquals(800, view.getChildAt(0).getBottom());

        // With the service gone, a reload leaves the hidden page as it was.
        new FzServiceConnection(view).onServiceDisconnected(null);
        view.reload();
        ShadowLooper.idleMainLooper();
        assertEquals(host + "/scripts", shadowOf(view.getWebViewHidden()).getLastLoadedUrl());
    }

    @Test
    public void theGameLogsInToThePortalWithItsSettings() throws Exception {
        // Here portal is the game's FzView, which hides the HttpServer field of the same name for
        // the rest of the method.
        FzView portal = startGame();
        assertTrue(portal.getFzService().isLoggedIn());
        // The login queues the welcome notification and reloads the hidden page.
        await(() -> (host + "/notifications/welcome").equals(shadowOf(portal.getWebViewNotification()).getLastLoadedUrl()));
        assertEquals(host + "/scripts", shadowOf(portal.getWebViewHidden()).getLastLoadedUrl());

        // The portal switches the service to another app with the game's keys and values.
        portal.getControllerMain().call("startService", "[\"app-2\"]");
        ShadowLooper.idleMainLooper();
        // The switch is seen as the next started service intent, whose Settings extra carries the
        // new app id together with the game's values.
        Settings switched = (Settings) shadowOf(app).getNextStartedService().getSerializableExtra(Constants.KEY_SETTINGS);
        assertEquals("app-2", switched.getAppId());
        assertEquals("YOUR_FUNZAY_CONSUMER_KEY", switched.getGameValuesProvider().getConsumerKey());
        assertEquals("1.0", switched.getGameValuesProvider().getGameVersion());
        assertTrue(switched.getGameValuesProvider().isGcmEnabled());
    }

    @Test
    public void gcmRegistrationBecomesThePortalsPushToken() throws Exception {
        startGame();
        // The token is written some time after the game starts, hence the poll.
        await(() -> PreferenceStore.getString(activity, Constants.PUSH_TOKEN, null) != null);
        String token = PreferenceStore.getString(activity, Constants.PUSH_TOKEN, null);
        // The next connection to the service hands the token to the hidden page.
        FzView again = new FzView(activity);
        ShadowLooper.idleMainLooper();
        again.getControllerHidden().sendMessage("fzclient_ready");
        ShadowLooper.idleMainLooper();
        assertEquals(";updatePushToken(\"" + token + "\");", js(again.getWebViewHidden()));
        // Handing the token to the page removes it from the store, as in the first test.
        assertNull(PreferenceStore.getString(activity, Constants.PUSH_TOKEN, null));
    }

    @Test
    public void portalPagesOpenBehindTheOverlay() throws Exception {
        // loadingSettings maps the path /games to a template key and a title key; filling tplGames
        // with titleGames turns <p>{{title}}</p> into <p>Games</p>, which shows in the loading
        // page while the main page loads the URL.
        PreferenceStore.putString(activity, "loadingSettings", "{\"/games\":{\"tpl\":\"tplGames\",\"title\":\"titleGames\"}}");
        PreferenceStore.putString(activity, "tplGames", "<p>{{title}}</p>");
        PreferenceStore.putString(activity, "titleGames", "Games");
        view.getController().showFunzay(Constants.Location.PAGE_GAMES);
        ShadowLooper.idleMainLooper();
        assertEquals(host + "/games", shadowOf(view.getWebViewMain()).getLastLoadedUrl());
        assertEquals("<p>Games</p>", shadowOf(view.getWebViewLoading()).getLastLoadDataWithBaseURL().data);
        assertEquals(View.VISIBLE, view.getLoadingWrapper().getVisibility());

        // main_view_ready swaps visibility: the main page is shown and the loading overlay is
        // hidden.
        view.getControllerMain().sendMessage("main_view_ready");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view.getWebViewMain().getVisibility());
        assertEquals(View.INVISIBLE, view.getLoadingWrapper().getVisibility());
        // With the main page showing, back is consumed and passed to the page as HistoryBack().
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("HistoryBack()", js(view.getWebViewMain()));

        // A host error while not logged in: the service restarts and the error page shows.
        view.getControllerMain().onReceivedError(view.getWebViewMain(), host + "/games", 401);
        ShadowLooper.idleMainLooper();
        // The restart is seen as the next started service intent naming FzService.
        assertEquals(FzService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The error page is loaded as data, with DEFAULT_DATA_ROOT as its base URL, rather than
        // from the host.
        assertEquals(Constants.DEFAULT_DATA_ROOT, shadowOf(view.getWebViewMain()).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(view.getWebViewMain()).getLastLoadDataWithBaseURL().data.contains("can't be reached"));
        // Back runs the page's HistoryBack, which on the error page closes the portal.
        assertTrue(shadowOf(view.getWebViewMain()).getLastLoadDataWithBaseURL().data
                .contains("function HistoryBack(){FzClient.closeFunzay();}"));

        // Back while the overlay shows closes it and tells the observers.
        view.getController().showFunzay(Constants.Location.PAGE_NEWS);
        ShadowLooper.idleMainLooper();
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, view.getLoadingWrapper().getVisibility());
        // The observer from setUp counted only this close, so none of the earlier steps in this
        // test notified it.
        assertEquals(1, closed);
    }

    @Test
    public void eventScriptsAndNotificationsWaitTheirTurn() throws Exception {
        HiddenFzViewController page = view.getControllerHidden();
        // Before decrementDepth, runScript is answered on the hidden page with cb(122) and nothing
        // reaches the event page.
        page.call("runScript", "[\"showPromo()\",\"cb\"]");
        ShadowLooper.idleMainLooper();
        assertEquals(";cb(122);", js(view.getWebViewHidden()));
        page.call("decrementDepth", null);
        // After decrementDepth the same call runs on the event page and the hidden page gets
        // cb(200).
        page.call("runScript", "[\"showPromo()\",\"cb\"]");
        ShadowLooper.idleMainLooper();
        assertEquals("showPromo()", js(view.getWebViewEvent()));
        assertEquals(";cb(200);", js(view.getWebViewHidden()));
        view.getControllerEvent().showEvent();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view.getWebViewEvent().getVisibility());
        // While the event is shown, a further script is answered with cb2(121) instead of running.
        page.call("runScript", "[\"second()\",\"cb2\"]");
        ShadowLooper.idleMainLooper();
        assertEquals(";cb2(121);", js(view.getWebViewHidden()));
        view.getControllerEvent().closeEvent();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, view.getWebViewEvent().getVisibility());

        FzWebView strip = view.getWebViewNotification();
        // One script and one URI are queued; only the first is shown until it is hidden.
        page.call("enqueueScript", "[\"Notification.show(1)\"]");
        page.call("enqueueUri", "[\"/notifications/n2\"]");
        await(() -> "Notification.show(1)".equals(js(strip)));
        assertEquals(View.VISIBLE, strip.getVisibility());
        // The 100 ms pause gives the queue's worker time to load the URI, so the null URL shows
        // that it is still waiting.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(strip).getLastLoadedUrl());
        // Hiding id 1 releases the queue, which then loads the second notification.
        view.getControllerNotification().hideNotificationById(1);
        await(() -> (host + "/notifications/n2").equals(shadowOf(strip).getLastLoadedUrl()));
        // The page-finished callback is driven by hand before id 2 is hidden, after which the
        // strip turns invisible.
        shadowOf(strip).getWebViewClient().onPageFinished(strip, host + "/notifications/n2");
        view.getControllerNotification().hideNotificationById(2);
        await(() -> strip.getVisibility() == View.INVISIBLE);

        // Detached while a notification shows, the view stops its queue's worker.
        page.call("enqueueScript", "[\"Notification.show(3)\"]");
        await(() -> "Notification.show(3)".equals(js(strip)));
        // The worker is read from the controller's private field so the test can check that it
        // ends.
        Thread worker = ReflectionHelpers.getField(view.getControllerNotification(), "thread");
        // Replacing the content view detaches the FzView; join waits up to two seconds for the
        // worker to end.
        activity.setContentView(new View(activity));
        worker.join(2000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void portalPushBecomesAnInViewNotification() {
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        // The hidden page is marked ready before the push arrives.
        view.getControllerHidden().sendMessage("fzclient_ready");
        activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("sender", "funzay")
                .putExtra("fzmessage", "New quest").putExtra("title", "Garden & Co")
                .putExtra("url", "http://portal.example/q").putExtra("img_uri", "res://app/drawable/tb"));
        ShadowLooper.idleMainLooper();
        String script = js(view.getWebViewHidden());
        assertTrue(script, script.startsWith(";Notification.notifyCustom('<span style=\"background:url(data:image/png;base64,"));
        // The title is HTML-escaped, so & becomes &amp;, and is shown in red before the message.
        assertTrue(script.contains("<span style=\"color:red\">Garden &amp; Co</span> New quest<script>"));
        // The notification id is String.hashCode of the message followed by the title; clicking
        // opens the pushed URL and hides that id.
        assertTrue(script.contains("FzClient.openURL(\"http://portal.example/q\");FzClient.hideNotificationById("
                + "New questGarden & Co".hashCode() + ");"));

        // A second portal view takes the first one's place; an image without a scheme is left out.
        FzView second = new FzView(activity);
        ((ViewGroup) view.getParent()).addView(second);
        ((ViewGroup) view.getParent()).removeView(view);
        second.getControllerHidden().sendMessage("fzclient_ready");
        activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("sender", "funzay")
                .putExtra("fzmessage", "Rain soon").putExtra("img_uri", "tb.png"));
        ShadowLooper.idleMainLooper();
        // With no title and an image without a scheme, only the message text is passed, and it
        // reaches the view that took the first one's place.
        assertEquals(";Notification.notifyCustom('Rain soon');", js(second.getWebViewHidden()));
    }

    @Test
    public void sharingAndScriptResources() throws Exception {
        // shareImage takes a data URI and a script that runs once the share chooser has been
        // started.
        view.getControllerHidden().call("shareImage", "[\"data:image/png;base64,iVBORw0KGgo=\",\";shared();\"]");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream extra points at a file written from the data URI's payload, which the test
        // expects to be 8 bytes long.
        assertEquals(8, new File(image.getPath()).length());
        assertEquals(";shared();", js(view.getWebViewHidden()));

        // The portal serves one resource, and several in one batch, each file ending with a marker
        // line; here the first marker straddles the reader's 1024-byte reads.
        String a = "a".repeat(999);
        String b = "b".repeat(3000);
        // An 11-byte marker line, a 10-byte name line and 999 a's put the second marker at bytes
        // 1020 to 1029, so the first 1024-byte write ends after |||M.
        byte[] batch = ("|||MARK|||\n/res/a.js\n" + a + "|||MARK|||\n/res/b.js\n" + b + "|||MARK|||\n").getBytes();
        // Multi-file requests come to /static/batch; the handler sends 1024 bytes, then flushes
        // and waits 200 ms before the rest, so the reader sees them in separate reads.
        portal.createContext("/static/batch", exchange -> {
            exchange.sendResponseHeaders(200, batch.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(batch, 0, 1024);
                out.flush();
                Thread.sleep(200);
                out.write(batch, 1024, batch.length - 1024);
            } catch (InterruptedException e) {
                // HttpHandler.handle may only throw IOException, so the interrupt is wrapped in
                // one.
                throw new java.io.IOException(e);
            }
        });
        // A single resource is fetched from its own path and answered with three bytes.
        portal.createContext("/res/one.js", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("one".getBytes());
            }
        });
        view.setShareable(true);
        // Cleared so the toString check lists only this test's two calls.
        Engine.calls.clear();
        // As in the event test, the depth is decremented before the first script is run.
        view.getControllerHidden().call("decrementDepth", null);
        view.getControllerHidden().call("runScriptWithCallback", "[\"/res/one.js\",\"first\",\"cb\"]");
        // The second run starts only after the first script is no longer active.
        await(() -> Engine.named("nativeRunScriptResource").size() == 1 && !NativeHelper.isScriptActive());
        view.getControllerHidden().call("runScriptWithCallback", "[\"/res/a.js,/res/b.js\",\"second\",\"cb\"]");
        await(() -> Engine.named("nativeRunScriptResource").size() == 2);
        assertEquals("[nativeRunScriptResource(first), nativeRunScriptResource(second)]", Engine.calls.toString());
        // Each resource path is written under filesDir/fzresources, so /res/a.js lands in
        // fzresources/res/a.js.
        File resources = new File(activity.getFilesDir(), "fzresources/res");
        assertEquals("one", new String(Files.readAllBytes(new File(resources, "one.js").toPath())));
        assertEquals(a, new String(Files.readAllBytes(new File(resources, "a.js").toPath())));
        assertEquals(b, new String(Files.readAllBytes(new File(resources, "b.js").toPath())));

        // One resource outside the resource folder is not written.
        await(() -> !NativeHelper.isScriptActive());
        // Under the resource folder, /../one.js would resolve to filesDir/one.js, one level up,
        // and that file must not appear.
        runResources("/../one.js", "third");
        assertFalse(new File(activity.getFilesDir(), "one.js").exists());
    }

    @Test
    public void resourceBatchesSplitAnywhereAndGiveTheirConnectionsBack() throws Exception {
        // c's end marker ends the first 1024-byte read; e's name line crosses the end of the next.
        String c = "c".repeat(992);
        // 11 + 11 + 992 puts c's marker text at bytes 1014 to 1023, so its newline opens the
        // second read; d ends at 2021, its marker runs to 2032, and /res/e.lua\n starts at 2033,
        // so the split at 2038 leaves /res/ in the second read and e.lua in the third.
        String d = "d".repeat(986);
        byte[] batch = ("|||MARK|||\n/res/c.lua\n" + c + "|||MARK|||\n/res/d.lua\n" + d
                + "|||MARK|||\n/res/e.lua\ne|||MARK|||\n").getBytes();
        byte[] refused = "|||MARK|||\n/../x.lua\nx|||MARK|||\n".getBytes();
        portal.createContext("/static/batch", exchange -> {
            // Any request naming x.lua gets the refused body in one write; every other request
            // gets the batch split at 1024 and 2038.
            boolean bad = exchange.getRequestURI().getQuery().contains("x.lua");
            byte[] body = bad ? refused : batch;
            int[] ends = bad ? new int[] {body.length} : new int[] {1024, 2038, body.length};
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // from starts at 0 and takes each end after its write, so the writes cover 0 to
                // 1024, 1024 to 2038 and 2038 to 2056, each followed by a flush and a 200 ms
                // pause.
                for (int i = 0, from = 0; i < ends.length; from = ends[i++]) {
                    out.write(body, from, ends[i] - from);
                    out.flush();
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
        });
        view.setShareable(true);
        view.getControllerHidden().call("decrementDepth", null);
        // All three files come from one batch, and each must be written whole despite the splits.
        runResources("/res/c.lua,/res/d.lua,/res/e.lua", "garden");
        File resources = new File(activity.getFilesDir(), "fzresources/res");
        assertEquals(c, new String(Files.readAllBytes(new File(resources, "c.lua").toPath())));
        assertEquals(d, new String(Files.readAllBytes(new File(resources, "d.lua").toPath())));
        assertEquals("e", new String(Files.readAllBytes(new File(resources, "e.lua").toPath())));

        // Two batches that stop at a file they may not write leave the host's two connections free.
        runResources("/../x.lua,/res/y.lua", "refused1");
        runResources("/../x.lua,/res/y.lua", "refused2");
        // Repeating the good batch after the two refused ones passes only if its request is still
        // served.
        runResources("/res/c.lua,/res/d.lua,/res/e.lua", "again");
    }
}
