/* Stand-in for the Google Play Billing library (see BillingClient): no Play Store here. */
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
