/* Stand-in for the Google Play Billing library (see BillingClient): no Play Store here. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String orderId;
    private final String packageName;
    private final String productId;
    private final long purchaseTime;
    private final String purchaseToken;

    Purchase(String orderId, String packageName, String productId, long purchaseTime, String purchaseToken) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Fixed in this stub: always PURCHASED, quantity 1, never acknowledged and an empty signature,
     * where the library reports the actual purchase's values.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getQuantity() {
        return 1;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getSignature() {
        return "";
    }

    @Override
    public String toString() {
        return "Purchase. orderId:" + orderId + " productId:" + productId + " purchaseToken:" + purchaseToken;
    }
}
