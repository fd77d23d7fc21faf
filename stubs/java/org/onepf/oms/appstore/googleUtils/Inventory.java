package org.onepf.oms.appstore.googleUtils;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for OpenIAB's Inventory: the queried SKUs' details and the purchases owned. */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public void addSkuDetails(String sku, SkuDetails details) {
        skuDetails.put(sku, details);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /**
     * Nothing here fills purchases, so this always returns null, unlike OpenIAB's Inventory.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public void erasePurchase(String sku) {
        purchases.remove(sku);
    }
}
