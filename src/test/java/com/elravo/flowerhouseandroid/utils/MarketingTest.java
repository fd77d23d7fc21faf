/*
 * Robolectric tests for MarketingSDKIntegrations. setUp starts a local analytics server, grants
 * internet permission, clears the call lists the SDK classes record, marks the process as just
 * started, registers the portal service's binder and then sets up a Game. The tests check the SDK
 * calls made across the activity lifecycle and the events each log method sends, read from those
 * lists and from analytics.nextMetric. They also check the JavaScript that the portal's hidden web
 * view receives. Tear-down stops the analytics server.
 */
package com.elravo.flowerhouseandroid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.elravo.flowerhouseandroid.Game;
import com.elravo.fzmobile.service.FzService;
import com.eltenix.AnalyticsServer;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.mobileapptracker.MobileAppTracker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MarketingTest {
    private AnalyticsServer analytics;
    private ActivityController<Game> controller;

    @Before
    public void setUp() throws Exception {
        analytics = new AnalyticsServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // The recorded lists are static, so they are cleared to keep earlier tests' calls out of
        // the expected lists.
        for (List<String> calls : Arrays.asList(FlurryAgent.calls, AppsFlyerLib.calls, Chartboost.calls,
                MobileAppTracker.calls, AppEventsLogger.logged)) {
            calls.clear();
        }
        // The first start of the game's process.
        MarketingSDKIntegrations.justStarted = true;
        // Android's part: FzService hands over its binder when the portal view binds it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FzService.class),
                Robolectric.buildService(FzService.class).create().get().onBind(null));
        // The Game is built only after the binder is registered, so the portal view can bind while
        // it sets up.
        controller = Robolectric.buildActivity(Game.class).setup();
    }

    @After
    public void tearDown() {
        analytics.stop();
    }

    @Test
    public void startAndStopRunEachSdksSession() throws Exception {
        // The first start sends a session-start metric of type New, and each SDK is initialised
        // with its configured key.
        assertEquals("New", analytics.nextMetric().getJSONObject("ss").getString("type"));
        assertEquals("[setLogEnabled(false), setLogEvents(true), init(YOUR_FLURRY_API_KEY), onStartSession]", FlurryAgent.calls.toString());
        assertEquals("[setAppsFlyerKey(YOUR_APPSFLYER_DEV_KEY), sendTracking]", AppsFlyerLib.calls.toString());
        assertEquals("[startWithAppId(YOUR_CHARTBOOST_APP_ID), onCreate, onStart, onResume]", Chartboost.calls.toString());
        assertTrue(MobileAppTracker.calls.contains("setReferralSources"));

        // Pausing and stopping sends a Suspended session end and ends the Flurry session, and
        // restarting sends a Resumed session start.
        controller.pause().stop();
        assertEquals("Suspended", analytics.nextMetric().getJSONObject("se").getString("type"));
        assertTrue(Chartboost.calls.containsAll(Arrays.asList("onPause", "onStop")));
        assertTrue(FlurryAgent.calls.contains("onEndSession"));
        controller.restart();
        assertEquals("Resumed", analytics.nextMetric().getJSONObject("ss").getString("type"));

        // The back press is handed to Chartboost and the game still finishes.
        controller.get().onBackPressed();
        assertTrue(Chartboost.calls.contains("onBackPressed"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void eventsReachTheirSdks() throws Exception {
        // Drains the New session metric so that later nextMetric calls read the events below.
        analytics.nextMetric();
        MarketingSDKIntegrations.appsFlyerLogEvent("level", "5");
        MarketingSDKIntegrations.flurryLogEvent("open_shop");
        MarketingSDKIntegrations.flurryLogEvent("purchase", "item", "gems");
        // The AppsFlyer event follows its two setup calls at index 2. The Flurry events follow its
        // four setup calls, with parameters shown as a key=value map.
        assertEquals("sendTrackingWithEvent(level, 5)", AppsFlyerLib.calls.get(2));
        assertEquals(Arrays.asList("logEvent(open_shop)", "logEvent(purchase, {item=gems})"),
                FlurryAgent.calls.subList(4, 6));

        MobileAppTracker.calls.clear();
        MarketingSDKIntegrations.matLogEvent("tutorial_done");
        // A purchase string is parsed into item, amount, prices, currency and reference. The next
        // string has a non-numeric amount, and no call appears for it.
        MarketingSDKIntegrations.matLogPurchase("purchase", "itemName:gems;amount:2;unitPrice:0.5;totalPrice:1.0;currency:USD;referenceId:r1");
        MarketingSDKIntegrations.matLogPurchase("purchase", "itemName:gems;amount:two");
        // Tracking a session with true records setExistingUser(false) before measureSession.
        MarketingSDKIntegrations.matTrackSession(true);
        MarketingSDKIntegrations.matUserId("p1");
        MarketingSDKIntegrations.matFacebookId("f1");
        assertEquals(Arrays.asList("measureAction(tutorial_done)",
                "measureAction(purchase, [gems x2 at 0.5 = 1.0], 1.0, USD, r1)", "setExistingUser(false)", "measureSession",
                "setUserId(p1)", "setFacebookUserId(f1)"), new ArrayList<String>(MobileAppTracker.calls));

        MarketingSDKIntegrations.facebookAppActivated();
        MarketingSDKIntegrations.facebookLevelUp("5");
        MarketingSDKIntegrations.facebookTutorial(true);
        // totalPrice becomes the logged amount and the other keys become fb_ parameters. A string
        // with only a currency logs nothing.
        MarketingSDKIntegrations.facebookLogPurchase("currency:USD;itemName:gems;referenceId:r1;amount:2;totalPrice:1.5");
        MarketingSDKIntegrations.facebookLogPurchase("currency:USD");
        assertEquals(Arrays.asList("fb_mobile_activate_app", "fb_mobile_level_achieved {fb_level=5}",
                "fb_mobile_tutorial_completion {fb_success=1}",
                "fb_mobile_purchase 1.5 {fb_content_id=r1, fb_content_type=gems, fb_currency=USD, fb_num_items=2}"),
                new ArrayList<String>(AppEventsLogger.logged));

        MarketingSDKIntegrations.d2dFreeGold("daily", "gold", 50);
        // Custom events nest: the first entry's own entries hold parameters grouped by type,
        // doubles and strings.
        JSONObject gold = analytics.nextMetric().getJSONObject("ce").getJSONArray("entries").getJSONObject(0);
        assertEquals("FreeGold", gold.getString("name"));
        assertEquals("{\"double\":{\"gold\":50},\"string\":{\"event\":\"daily\"}}",
                gold.getJSONArray("entries").getJSONObject(0).getJSONObject("p").getJSONObject("t1").toString());
        MarketingSDKIntegrations.d2dInGamePurchase("rake", "tool", 30, "gold", "done");
        assertEquals("InGamePurchase", analytics.nextMetric().getJSONObject("ce").getJSONArray("entries").getJSONObject(0).getString("name"));
        MarketingSDKIntegrations.d2dLevelUp(4);
        assertEquals(4, analytics.nextMetric().getJSONObject("lu").getInt("level"));
        MarketingSDKIntegrations.d2dRealPayment("gems", "4.99", "T1", "USD");
        assertEquals("T1", analytics.nextMetric().getJSONObject("rp").getString("transaction"));
        MarketingSDKIntegrations.d2dTutorial(true);
        // A completed tutorial is sent as step -2.
        assertEquals(-2, analytics.nextMetric().getJSONObject("tr").getInt("step"));
        MarketingSDKIntegrations.d2dUserId("p1");
        assertEquals("p1", analytics.nextMetric().getJSONObject("ui").getString("udid"));
        MarketingSDKIntegrations.d2dFacebook();
        assertEquals("Facebook", analytics.nextMetric().getJSONObject("sc").getString("network"));
    }

    /**
     * Walks the activity's view tree breadth-first from the decor view and collects every WebView;
     * a WebView's own children are not searched.
     */
    private List<WebView> webViews() {
        List<WebView> found = new ArrayList<WebView>();
        List<View> pending = new ArrayList<View>(Arrays.asList(controller.get().getWindow().getDecorView()));
        while (!pending.isEmpty()) {
            View view = pending.remove(0);
            if (view instanceof WebView) {
                found.add((WebView) view);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    pending.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return found;
    }

    /**
     * Returns the web view whose last loaded URL equals url, and fails the test if none loaded it.
     */
    private WebView loaded(String url) {
        for (WebView view : webViews()) {
            if (url.equals(shadowOf(view).getLastLoadedUrl())) {
                return view;
            }
        }
        throw new AssertionError("no web view loaded " + url);
    }

    @Test
    public void portalCallsReachThePortal() throws Exception {
        // The portal host comes from a system property set for the test run.
        String host = System.getProperty("fzmobile.host");
        WebView hidden = loaded(host + "/scripts");
        // The hidden page loads and tells its FzClient it is ready; the game's values wait for it.
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, host + "/scripts");
        // Called before the page reports ready, so the value is held back and later shows up as
        // the two calls after onSDKStart.
        MarketingSDKIntegrations.giSetEnabled(false);
        Object page = shadowOf(hidden).getJavascriptInterface("FzClient");
        // Calls sendMessage reflectively, as the page's script would; setAccessible allows the
        // call even when the class is not public.
        Method sendMessage = page.getClass().getMethod("sendMessage", String.class);
        sendMessage.setAccessible(true);
        sendMessage.invoke(page, "fzclient_ready");
        List<String> scripts = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            // Each held script runs as one main-looper task, so three tasks give the three scripts
            // in order.
            shadowOf(Looper.getMainLooper()).runOneTask();
            scripts.add(shadowOf(hidden).getLastEvaluatedJavascript());
        }
        assertEquals(Arrays.asList("onSDKStart();", ";setNotificationsAllowed(false);", ";setPushesAllowed(false);"), scripts);

        MarketingSDKIntegrations.giSetLevel(7);
        // Once the page is ready, calls are evaluated at once, with no looper run.
        assertEquals(";setPlayerLevel(7);", shadowOf(hidden).getLastEvaluatedJavascript());
        MarketingSDKIntegrations.giSupportId("S-1");
        assertEquals(";setSupportId(\"S-1\");", shadowOf(hidden).getLastEvaluatedJavascript());
        MarketingSDKIntegrations.giLogPurchase("gems", "inapp", "{}", 2, 1.5f);
        // The float price moves to the third argument and the count goes last, with the strings
        // quoted.
        assertEquals(";savePayment(\"gems\",\"inapp\",1.5,\"{}\",2);", shadowOf(hidden).getLastEvaluatedJavascript());

        // giShow loads the games page after a looper pass.
        MarketingSDKIntegrations.giShow();
        ShadowLooper.idleMainLooper();
        // The games page loads in the portal's main view.
        loaded(host + "/games");
    }
}
