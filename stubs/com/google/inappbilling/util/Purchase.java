// Stands in for the Google Play in-app billing purchase record (com.google.inappbilling.util.Purchase).
// IabHelper never creates one, since no purchase is ever made here; a test may build one itself
// to stand for a finished purchase.
package com.google.inappbilling.util;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final int purchaseState;
    private final long purchaseTime;
    private final String developerPayload;

    public Purchase(String orderId, String sku, int purchaseState, long purchaseTime, String developerPayload) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
