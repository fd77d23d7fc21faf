/*
 * Forwards game analytics and marketing events to AppsFlyer, Chartboost, Flurry, MobileAppTracker,
 * ElteNix, a Facebook logger and a GiCentre controller through static wrappers. The AppsFlyer,
 * Flurry, MAT and ElteNix wrappers first check a per-SDK flag. Every event wrapper catches its own
 * exception and logs it under the MagFlow tag instead of passing it on. registerClass must run
 * first: it stores the activity the SDK calls use, sets the flags, initialises each enabled SDK
 * and creates the tracker the mat methods call. The lifecycle methods then drive the SDK sessions,
 * with onStart and onStop bracketing the Flurry, Chartboost and ElteNix sessions.
 */
package com.elravo.flowerhouseandroid.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.eltenix.core.ElteNix;
import com.eltenix.core.data.consts.EndSessionEvent;
import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.data.consts.StartSessionEvent;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.flurry.android.FlurryAgent;
import com.elravo.flowerhouseandroid.Config;
import com.elravo.flowerhouseandroid.platform.Facebook;
import com.elravo.flowerhouseandroid.platform.GiCentre;
import com.elravo.fzmobile.Constants;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.Map;

public class MarketingSDKIntegrations {
    /**
     * Set only in registerClass. The calls that read it are all behind a flag, and every flag
     * starts false, so none of them runs before registerClass has stored the activity.
     */
    private static Activity sMainActivity = null;

    /**
     * Created in registerClass only when MAT is on, and the mat wrappers use it with no null
     * check. MAT is set before MobileAppTracker.init runs, so if init throws, MAT stays true while
     * this stays null; each mat wrapper then fails inside its try and only logs the error.
     */
    static MobileAppTracker mobileAppTracker = null;
    /**
     * True until the first onStart completes, so ElteNix reports the first session as New and
     * later ones as Resumed. It is cleared at the end of onStart's try block, so if an earlier SDK
     * call there throws, the next onStart still reports New.
     */
    static boolean justStarted = true;

    /**
     * Each flag starts false and is assigned only in registerClass, so every wrapper that checks
     * one does nothing until that call has run.
     */
    static boolean CHARTBOOST = false;
    static boolean APPSFLYER = false;
    static boolean MAT = false;
    static boolean FLURRY = false;
    static boolean DEV2DEV = false;

    static boolean YANDEX = false;

    /**
     * eventValues goes to AppsFlyer unchanged as one string. The key set by registerClass and the
     * stored activity must already be in place.
     */
    static void appsFlyerLogEvent(String eventName, String eventValues) {
        if (APPSFLYER)
        try {
            AppsFlyerLib.sendTrackingWithEvent(sMainActivity, eventName, eventValues);
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("appsFlyerLogEvent error: %s", exc.toString()));
        }
    }

    static void d2dFacebook() {
        if (DEV2DEV)
        try {
            ElteNix.socialNetworkConnect(SocialNetwork.Facebook);
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("d2dFacebook error: %s", exc.toString()));
        }
    }
    /**
     * Sends a FreeGold custom event that holds the source under "event" plus one integer under the
     * caller's own key. For example, from "daily", key "gold" and value 50 give event=daily and
     * gold=50.
     */
    static void d2dFreeGold(String from, String key, int value) {
        if (DEV2DEV)
        try {
            CustomEventParams params = new CustomEventParams();
            params.putString("event", from);
            params.putInteger(key, value);
            ElteNix.customEvent("FreeGold", params);
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("d2dFreeGold error: %s", exc.toString()));
        }
    }
    /**
     * Unlike d2dRealPayment, this event is not checked against Config.LIVE, so it is also sent
     * from non-live builds. Each argument is stored under the key shown next to it.
     */
    static void d2dInGamePurchase(String itemId, String itemType, int currencyAmount, String paymentType, String purchaseStatus) {
        if (DEV2DEV)
        try {
            CustomEventParams params = new CustomEventParams();
            params.putString("id", itemId);
            params.putString("type", itemType);
            params.putInteger("amount", currencyAmount);
            params.putString("price", paymentType);
            params.putString("currency", purchaseStatus);
            ElteNix.customEvent("InGamePurchase", params);
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("d2dInGamePurchase error: %s", exc.toString()));
        }
    }
    static void d2dLevelUp(int level) {
        if (DEV2DEV)
        try {
            ElteNix.levelUp(level);
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("d2dLevelUp error: %s", exc.toString()));
        }
    }
    /**
     * The price arrives as text and is parsed only in live builds, so "0.99" becomes 0.99f. Text
     * that Float.parseFloat rejects, or null, throws; the error is only logged and the payment is
     * dropped.
     */
    static void d2dRealPayment(String id, String price, String txnId, String cur) {
        if (DEV2DEV)
        try {
            if (Config.LIVE)
                ElteNix.realPayment(id, Float.parseFloat(price), txnId, cur);
            else Log.d("MagFlow", String.format("Debug d2dRealPayment: id: %s, price: %s, name: %s, currency: %s", id, price, txnId, cur));
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("d2dRealPayment error: %s", exc.toString()));
        }
    }
    static void d2dTutorial(boolean success) {
        if (DEV2DEV)
        try {
            ElteNix.tutorialCompleted(success ? -2 : 0);
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("d2dTutorial error: %s", exc.toString()));
        }
    }
    static void d2dUserId(String id) {
        if (DEV2DEV)
        try {
            ElteNix.setUserUdid(id);
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("d2dUserId error: %s", exc.toString()));
        }
    }

    /**
     * The Facebook wrappers check no flag and run whenever they are called. A failure in
     * Facebook.getLogger() or in logEvent is logged and swallowed.
     */
    static void facebookAppActivated() {
        try {
            Facebook.getLogger().logEvent("fb_mobile_activate_app");
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("facebookAppActivated error: %s", exc.toString()));
        }
    }
    static void facebookLevelUp(String level) {
        try {
            Bundle params = new Bundle();
            params.putString("fb_level", level);
            Facebook.getLogger().logEvent("fb_mobile_level_achieved", params);
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("facebookLevelUp error: %s", exc.toString()));
        }
    }
    /**
     * eventValues is a ;-separated list of key:value pairs read by Utils.createMapFromString. For
     * example, "currency:USD;itemName:Gems;referenceId:r1;amount:2;totalPrice:1.98" logs a 1.98
     * USD purchase of 2 items. Only the text up to a value's next colon is kept, so values cannot
     * hold ':' or ';'. A missing amount or totalPrice makes the parse throw on null, and then
     * nothing reaches Facebook.
     */
    static void facebookLogPurchase(String eventValues) {
        try {
            if (Config.LIVE) {
                Map<String, String> params = Utils.createMapFromString(eventValues);
                Bundle fbParams = new Bundle();
                fbParams.putString("fb_currency", params.get("currency"));
                fbParams.putString("fb_content_type", params.get("itemName"));
                fbParams.putString("fb_content_id", params.get("referenceId"));
                fbParams.putInt("fb_num_items", Integer.parseInt(params.get("amount")));

                Facebook.getLogger().logEvent("fb_mobile_purchase", Float.parseFloat(params.get("totalPrice")), fbParams);
            } else Log.e("MagFlow", String.format("Debug facebookLogPurchase: %s", eventValues));
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("facebookLogPurchase error: %s", exc.toString()));
        }
    }
    static void facebookTutorial(boolean success) {
        try {
            Bundle params = new Bundle();
            params.putString("fb_success", success ? "1" : "0");
            Facebook.getLogger().logEvent("fb_mobile_tutorial_completion", params);
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("facebookTutorial error: %s", exc.toString()));
        }
    }

    static void flurryLogEvent(String eventId) {
        if (FLURRY)
        try {
            FlurryAgent.logEvent(eventId);
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("flurryLogEvent error: %s", exc.toString()));
        }
    }
    /**
     * Only the "purchase" event is held back in non-live builds. Every other event id goes to
     * Flurry with a one-entry parameter map. A null eventId throws at equals and is only logged.
     */
    static void flurryLogEvent(String eventId, String key, String value) {
        if (FLURRY)
        try {
            if (eventId.equals("purchase") && !Config.LIVE)
                Log.d("MagFlow", String.format("Debug flurryLogEvent: %s, %s, %s", eventId, key, value));
            else FlurryAgent.logEvent(eventId, Utils.createPairFromString(key, value));
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("flurryLogEvent error: %s", exc.toString()));
        }
    }

    /**
     * savePayment takes price before purchaseData, so its argument order differs from this
     * method's; match them by name when changing either. Non-live builds only log the purchase,
     * with the price to two decimals.
     */
    static void giLogPurchase(String itemId, String itemType, String purchaseData, int quantity, float price) {
        try {
            if (Config.LIVE)
            GiCentre.getController().savePayment(itemId, itemType, price, purchaseData, quantity);
            else Log.d("MagFlow", String.format("Debug giLogPurchase: %s, %s, %.2f, %s, %d", itemId, itemType, price, purchaseData, quantity));
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("giLogPurchase error: %s", exc.toString()));
        }
    }
    /**
     * Notifications and pushes are always switched together. If the first setter throws, the push
     * setting is left as it was.
     */
    static void giSetEnabled(boolean enabled) {
        try {
            GiCentre.getController().setNotificationsAllowed(enabled);
            GiCentre.getController().setPushesAllowed(enabled);
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("giSetEnabled error: %s", exc.toString()));
        }
    }
    static void giSetLevel(int level) {
        try {
            GiCentre.getController().setPlayerLevel(level);
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("giSetLevel error: %s", exc.toString()));
        }
    }
    static void giShow() {
        try {
            GiCentre.getController().showFunzay(Constants.Location.PAGE_GAMES);
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("giShow error: %s", exc.toString()));
        }
    }
    static void giSupportId(String id) {
        try {
            GiCentre.getController().setSupportId(id);
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("giSupportId error: %s", exc.toString()));
        }
    }

    static void matFacebookId(String facebookId) {
        if (MAT)
        try {
            mobileAppTracker.setFacebookUserId(facebookId);
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("matFacebookId error: %s", exc.toString()));
        }
    }
    static void matLogEvent(String event) {
        if (MAT)
        try {
            mobileAppTracker.measureAction(event);
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("matLogEvent error: %s", exc.toString()));
        }
    }
    /**
     * The params string is parsed before the LIVE check, so a malformed string is reported as an
     * error in debug builds as well. For example, amount:3, unitPrice:0.99 and totalPrice:2.97
     * make one item of quantity 3 with revenue 2.97, and totalPrice is also the revenue of the
     * action itself. An absent currency or referenceId is passed on as null.
     */
    static void matLogPurchase(String event, String params) {
        if (MAT)
        try {
            Map<String, String> purchaseParams = Utils.createMapFromString(params);
            String itemName = purchaseParams.get("itemName");
            int amount = Integer.parseInt(purchaseParams.get("amount"));
            float unitPrice = Float.parseFloat(purchaseParams.get("unitPrice"));
            float totalPrice = Float.parseFloat(purchaseParams.get("totalPrice"));

            MATEventItem item = new MATEventItem(itemName).withQuantity(amount).withUnitPrice(unitPrice).withRevenue(totalPrice);
            ArrayList<MATEventItem> eventItems = new ArrayList<MATEventItem>();
            eventItems.add(item);

            if (Config.LIVE)
                mobileAppTracker.measureAction(event, eventItems, totalPrice, purchaseParams.get("currency"), purchaseParams.get("referenceId"));
            else Log.d("MagFlow", String.format("Debug matLogPurchase: %s, %d, %.2f, %.2f", event, amount, unitPrice, totalPrice));
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("matLogPurchase error: %s", exc.toString()));
        }
    }
    /**
     * The existing-user status is set before measureSession so the session being measured carries
     * it. reallyNew true marks the user as not existing.
     */
    static void matTrackSession(boolean reallyNew) {
        if (MAT)
        try {
            mobileAppTracker.setExistingUser(!reallyNew);
            mobileAppTracker.measureSession();
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("matTrackSession error: %s", exc.toString()));
        }
    }
    static void matUserId(String id) {
        if (MAT)
        try {
            mobileAppTracker.setUserId(id);
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("matUserId error: %s", exc.toString()));
        }
    }

    /**
     * Returns false when Chartboost is off, which leaves back handling to the caller; otherwise it
     * returns whatever Chartboost.onBackPressed reports. These Chartboost lifecycle forwarders
     * have no try block, so unlike the event wrappers, a Chartboost exception reaches the caller.
     */
    public static boolean onBackPressed() {
        if (!CHARTBOOST) return false;
        return Chartboost.onBackPressed();
    }

    public static void onDestroy() {
        if (CHARTBOOST) Chartboost.onDestroy(sMainActivity);
    }

    public static void onPause() {
        if (CHARTBOOST) Chartboost.onPause(sMainActivity);
    }

    public static void onResume() {
        if (CHARTBOOST) Chartboost.onResume(sMainActivity);
    }

    /**
     * Runs on every activity start. ElteNix.init is repeated each time, right before
     * startSession.
     */
    public static void onStart() {
        // The SDKs start in the order below, and one try covers all of them, so a throw from one
        // skips the SDKs after it for this start.
        try {
            if (FLURRY) {
                FlurryAgent.onStartSession(sMainActivity);
            }
            if (APPSFLYER) {
                AppsFlyerLib.sendTracking(sMainActivity);
            }
            if (CHARTBOOST) {
                Chartboost.onStart(sMainActivity);
            }
            if (MAT) {
                mobileAppTracker.setReferralSources(sMainActivity);
            }
            if (DEV2DEV) {
                ElteNix.init(sMainActivity, "YOUR_ELTENIX_APP_ID", "YOUR_ELTENIX_SECRET_KEY");
                ElteNix.startSession(justStarted ? StartSessionEvent.New : StartSessionEvent.Resumed);
            }
            justStarted = false;
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("onStart error: %s", exc.toString()));
        }
    }

    /** ElteNix reads a push id from the activity's new intent, in the session already running. */
    public static void onNewIntent() {
        if (DEV2DEV) {
            ElteNix.init(sMainActivity, "YOUR_ELTENIX_APP_ID", "YOUR_ELTENIX_SECRET_KEY");
        }
    }

    /**
     * Ends the ElteNix session as Suspended, then stops Chartboost and Flurry. If an earlier call
     * throws, the later ones are skipped.
     */
    public static void onStop() {
        try {
            if (DEV2DEV) {
                ElteNix.endSession(EndSessionEvent.Suspended);
            }
            if (CHARTBOOST) {
                Chartboost.onStop(sMainActivity);
            }
            if (FLURRY) {
                FlurryAgent.onEndSession(sMainActivity);
            }
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("onStop error: %s", exc.toString()));
        }
    }

    /**
     * Must be called once with the main activity before any other method here, and before onStart.
     * The flags are computed first, then each enabled SDK is set up. Flurry's logging options are
     * set before FlurryAgent.init, and Chartboost.onCreate follows startWithAppId. A single try
     * covers everything, so a failure in one SDK's setup skips the ones after it.
     */
    public static void registerClass(final Activity ctx) {
        try {
            sMainActivity = ctx;

            // Each flag is true whenever its key literal is non-empty. The same literals are
            // passed again to the matching init calls below.
            CHARTBOOST = !"YOUR_CHARTBOOST_APP_ID".isEmpty();
            APPSFLYER = !"YOUR_APPSFLYER_DEV_KEY".isEmpty();
            MAT = !"YOUR_MAT_ADVERTISER_ID".isEmpty();
            FLURRY = !"YOUR_FLURRY_API_KEY".isEmpty();
            DEV2DEV = !"YOUR_ELTENIX_APP_ID".isEmpty();

            if (FLURRY) {
                FlurryAgent.setLogEnabled(false);
                FlurryAgent.setLogEvents(true);
                FlurryAgent.init(ctx, "YOUR_FLURRY_API_KEY");
            }
            if (CHARTBOOST) {
                Chartboost.startWithAppId(ctx, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
                Chartboost.onCreate(ctx);
            }
            if (APPSFLYER) {
                AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
            }
            if (MAT) {
                // The tracker is assigned before the thread starts, so the thread sees the created
                // object. The advertising-id lookup runs on a new thread because
                // AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main
                // thread. Any failure there, for example Google Play services being unavailable,
                // falls back to the device's ANDROID_ID.
                mobileAppTracker = MobileAppTracker.init(ctx, "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                            mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                        } catch (Exception e) { mobileAppTracker.setAndroidId(
                                android.provider.Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)
                        ); }
                    }
                }).start();
            }
        } catch (Exception exc) {
            Log.e("MagFlow", String.format("registerClass error: %s", exc.toString()));
        }
    }
}
