package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

/**
 * Stand-in for OpenIAB's helper (a billing service, not served by Maven Central). Setup succeeds;
 * the store's catalogue (SKU = price) is catalogue.properties beside this class; nothing is owned;
 * a purchase answers unpaid (cancelled by the user). Answers arrive on the main thread.
 */
public class OpenIabHelper {
    private static final Map<String, String> storeSkus = new HashMap<String, String>();
    /** Set only by test code: the user pays, and the store returns a signed purchase. */
    static boolean paid = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    /**
     * storeKeys is ignored, so purchases are never checked against a store's public key as OpenIAB
     * does.
     */
    public OpenIabHelper(Context context, Map<String, String> storeKeys) {
        this.context = context;
    }

    /**
     * storeName is ignored: one mapping per SKU serves every store, while OpenIAB keeps mappings
     * per store.
     */
    public static void mapSku(String sku, String storeName, String storeSku) {
        storeSkus.put(sku, storeSku);
    }

    public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful"));
            }
        });
    }

    /**
     * querySkuDetails is ignored, and the inventory never holds purchases, whereas OpenIAB also
     * reports the items the user owns.
     */
    public void queryInventoryAsync(boolean querySkuDetails, final List<String> skus,
            final IabHelper.QueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Properties catalogue = new Properties();
                try (InputStream in = OpenIabHelper.class.getResourceAsStream("catalogue.properties")) {
                    catalogue.load(in);
                } catch (IOException | NullPointerException e) {
                    listener.onQueryInventoryFinished(new IabResult(6, "No catalogue"), null);
                    return;
                }
                Inventory inventory = new Inventory();
                for (String sku : skus) {
                    String price = catalogue.getProperty(storeSkus.containsKey(sku) ? storeSkus.get(sku) : sku);
                    if (price != null) {
                        inventory.addSkuDetails(sku, new SkuDetails(price));
                    }
                }
                listener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Inventory refreshed"), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!paid) {
                    listener.onIabPurchaseFinished(new IabResult(IabHelper.IABHELPER_USER_CANCELLED, "User cancelled"), null);
                    return;
                }
                long time = System.currentTimeMillis();
                String orderId = "GPA." + UUID.randomUUID();
                String json;
                try {
                    json = new JSONObject().put("orderId", orderId).put("packageName", context.getPackageName())
                            .put("productId", sku).put("purchaseTime", time).put("purchaseState", 0)
                            .put("purchaseToken", UUID.randomUUID().toString()).toString();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                // The signature is random bytes, so unlike a store's signature it matches no key.
                byte[] signature = new byte[256];
                new SecureRandom().nextBytes(signature);
                listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Success"),
                        new Purchase(orderId, sku, time, json, Base64.encodeToString(signature, Base64.NO_WRAP)));
            }
        });
    }

    /**
     * Consuming always succeeds here without reaching any store.
     */
    public void consumeAsync(final Purchase purchase, final IabHelper.OnConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Successful consume"));
            }
        });
    }

    /** The stand-in's flow shows no store activity, so no result is its. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
