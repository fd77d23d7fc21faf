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

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.util.PreferenceStore;
import com.elravo.fzmobile.webview.FzWebView;
import com.sun.net.httpserver.HttpServer;

import engine.Engine;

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

@RunWith(RobolectricTestRunner.class)
public class FzViewTest {
    private HttpServer portal;
    private String host;
    private Activity activity;
    private Application app;
    private ServiceController<FzService> service;
    private FzView view;
    private int closed;

    @Before
    public void setUp() throws Exception {
        portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.start();
        host = "http://127.0.0.1:" + portal.getAddress().getPort();
        System.setProperty("fzmobile.host", host);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = activity.getApplication();
        // The host's part: binding FzService hands over its binder.
        service = Robolectric.buildService(FzService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(activity, FzService.class), service.get().onBind(null));
        PreferenceStore.putString(activity, "push_token", "tok-1");
        view = new FzView(activity);
        activity.setContentView(view);
        view.getObservable().addObserver(() -> closed++);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        activity.finish();
        portal.stop(0);
    }

    private static String js(FzWebView webView) {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private void login() {
        service.withIntent(new Intent().putExtra(Constants.KEY_SETTINGS,
                new Settings("key", "secret", "app-1", "1.0", 5, true))).startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startBindsTheServiceAndReadiesTheHiddenPage() throws Exception {
        assertEquals(host + "/scripts", shadowOf(view.getWebViewHidden()).getLastLoadedUrl());
        assertNull(PreferenceStore.getString(activity, "push_token", null));
        view.getControllerHidden().sendMessage("fzclient_ready");
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("onSDKStart();", js(view.getWebViewHidden()));
        ShadowLooper.idleMainLooper();
        assertEquals(";updatePushToken(\"tok-1\");", js(view.getWebViewHidden()));

        view.onPause();
        assertTrue(view.getFzService().isPaused());
        assertEquals("onSDKPause();", js(view.getWebViewHidden()));
        view.onResume();
        assertFalse(view.getFzService().isPaused());
        assertEquals("onSDKResume();", js(view.getWebViewHidden()));

        // Each login queues the welcome notification and reloads the hidden page.
        view.getWebViewHidden().loadUrl("about:blank");
        login();
        await(() -> (host + "/notifications/welcome").equals(shadowOf(view.getWebViewNotification()).getLastLoadedUrl()));
        assertEquals(host + "/scripts", shadowOf(view.getWebViewHidden()).getLastLoadedUrl());
    }

    @Test
    public void portalPagesOpenBehindTheOverlay() throws Exception {
        PreferenceStore.putString(activity, "loadingSettings", "{\"/games\":{\"tpl\":\"tplGames\",\"title\":\"titleGames\"}}");
        PreferenceStore.putString(activity, "tplGames", "<p>{{title}}</p>");
        PreferenceStore.putString(activity, "titleGames", "Games");
        view.getController().showFunzay(Constants.Location.PAGE_GAMES);
        ShadowLooper.idleMainLooper();
        assertEquals(host + "/games", shadowOf(view.getWebViewMain()).getLastLoadedUrl());
        assertEquals("<p>Games</p>", shadowOf(view.getWebViewLoading()).getLastLoadDataWithBaseURL().data);
        assertEquals(View.VISIBLE, view.getLoadingWrapper().getVisibility());

        view.getControllerMain().sendMessage("main_view_ready");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view.getWebViewMain().getVisibility());
        assertEquals(View.INVISIBLE, view.getLoadingWrapper().getVisibility());
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("HistoryBack()", js(view.getWebViewMain()));

        // A host error while not logged in: the service restarts and the error page shows.
        view.getControllerMain().onReceivedError(view.getWebViewMain(), host + "/games", 401);
        ShadowLooper.idleMainLooper();
        assertEquals(FzService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(Constants.DEFAULT_DATA_ROOT, shadowOf(view.getWebViewMain()).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(view.getWebViewMain()).getLastLoadDataWithBaseURL().data.contains("can't be reached"));

        // Back while the overlay shows closes it and tells the observers.
        view.getController().showFunzay(Constants.Location.PAGE_NEWS);
        ShadowLooper.idleMainLooper();
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, view.getLoadingWrapper().getVisibility());
        assertEquals(1, closed);
    }

    @Test
    public void eventScriptsAndNotificationsWaitTheirTurn() throws Exception {
        HiddenFzViewController page = view.getControllerHidden();
        page.call("runScript", "[\"showPromo()\",\"cb\"]");
        ShadowLooper.idleMainLooper();
        assertEquals(";cb(122);", js(view.getWebViewHidden()));
        page.call("decrementDepth", null);
        page.call("runScript", "[\"showPromo()\",\"cb\"]");
        ShadowLooper.idleMainLooper();
        assertEquals("showPromo()", js(view.getWebViewEvent()));
        assertEquals(";cb(200);", js(view.getWebViewHidden()));
        view.getControllerEvent().showEvent();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view.getWebViewEvent().getVisibility());
        page.call("runScript", "[\"second()\",\"cb2\"]");
        ShadowLooper.idleMainLooper();
        assertEquals(";cb2(121);", js(view.getWebViewHidden()));
        view.getControllerEvent().closeEvent();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, view.getWebViewEvent().getVisibility());

        FzWebView strip = view.getWebViewNotification();
        page.call("enqueueScript", "[\"Notification.show(1)\"]");
        page.call("enqueueUri", "[\"/notifications/n2\"]");
        await(() -> "Notification.show(1)".equals(js(strip)));
        assertEquals(View.VISIBLE, strip.getVisibility());
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(strip).getLastLoadedUrl());
        view.getControllerNotification().hideNotificationById(1);
        await(() -> (host + "/notifications/n2").equals(shadowOf(strip).getLastLoadedUrl()));
        shadowOf(strip).getWebViewClient().onPageFinished(strip, host + "/notifications/n2");
        view.getControllerNotification().hideNotificationById(2);
        await(() -> strip.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void portalPushBecomesAnInViewNotification() {
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        view.getControllerHidden().sendMessage("fzclient_ready");
        activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("sender", "funzay")
                .putExtra("fzmessage", "New quest").putExtra("title", "Garden & Co")
                .putExtra("url", "http://portal.example/q").putExtra("img_uri", "res://app/drawable/tb"));
        ShadowLooper.idleMainLooper();
        String script = js(view.getWebViewHidden());
        assertTrue(script, script.startsWith(";Notification.notifyCustom('<span style=\"background:url(data:image/png;base64,"));
        assertTrue(script.contains("<span style=\"color:red\">Garden &amp; Co</span> New quest<script>"));
        assertTrue(script.contains("FzClient.openURL(\"http://portal.example/q\");FzClient.hideNotificationById("
                + "New questGarden & Co".hashCode() + ");"));
    }

    @Test
    public void sharingSwitchingAppsAndScriptResources() throws Exception {
        view.getControllerHidden().call("shareImage", "[\"data:image/png;base64,iVBORw0KGgo=\",\";shared();\"]");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(8, new File(image.getPath()).length());
        assertEquals(";shared();", js(view.getWebViewHidden()));

        login();
        shadowOf(app).clearStartedServices();
        view.getControllerMain().call("startService", "[\"app-2\"]");
        ShadowLooper.idleMainLooper();
        Settings switched = (Settings) shadowOf(app).getNextStartedService().getSerializableExtra(Constants.KEY_SETTINGS);
        assertEquals("app-2", switched.getAppId());
        assertEquals("key", switched.getGameValuesProvider().getConsumerKey());

        // The portal serves one resource, and several in one batch, each file ending with a marker
        // line; here the first marker straddles the reader's 1024-byte reads.
        String a = "a".repeat(999);
        String b = "b".repeat(3000);
        byte[] batch = ("|||MARK|||\n/res/a.js\n" + a + "|||MARK|||\n/res/b.js\n" + b + "|||MARK|||\n").getBytes();
        portal.createContext("/static/batch", exchange -> {
            exchange.sendResponseHeaders(200, batch.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(batch, 0, 1024);
                out.flush();
                Thread.sleep(200);
                out.write(batch, 1024, batch.length - 1024);
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
        });
        portal.createContext("/res/one.js", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("one".getBytes());
            }
        });
        view.setShareable(true);
        Engine.calls.clear();
        view.getControllerHidden().call("decrementDepth", null);
        view.getControllerHidden().call("runScriptWithCallback", "[\"/res/one.js\",\"first\",\"cb\"]");
        await(() -> Engine.named("nativeRunScriptResource").size() == 1 && !NativeHelper.isScriptActive());
        view.getControllerHidden().call("runScriptWithCallback", "[\"/res/a.js,/res/b.js\",\"second\",\"cb\"]");
        await(() -> Engine.named("nativeRunScriptResource").size() == 2);
        assertEquals("[nativeRunScriptResource(first), nativeRunScriptResource(second)]", Engine.calls.toString());
        File resources = new File(activity.getFilesDir(), "fzresources/res");
        assertEquals("one", new String(Files.readAllBytes(new File(resources, "one.js").toPath())));
        assertEquals(a, new String(Files.readAllBytes(new File(resources, "a.js").toPath())));
        assertEquals(b, new String(Files.readAllBytes(new File(resources, "b.js").toPath())));
    }
}
