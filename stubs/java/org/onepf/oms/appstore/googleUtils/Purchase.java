package org.onepf.oms.appstore.googleUtils;

/** Stand-in for OpenIAB's Purchase: the store's purchase JSON and its signature. */
public class Purchase {
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final String originalJson;
    private final String signature;

    /**
     * Unlike OpenIAB, which reads these fields from the purchase JSON, this stub never parses
     * originalJson, so the fields need not match it.
     */
    public Purchase(String orderId, String sku, long purchaseTime, String originalJson, String signature) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
