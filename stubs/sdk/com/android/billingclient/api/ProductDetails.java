/* Stand-in for the Google Play Billing library (see BillingClient): no Play Store here. */
package com.android.billingclient.api;

/**
 * Holds only the id; the Play library's also gives title and prices.
 */
public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
