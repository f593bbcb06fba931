/* Stand-in for the Google Play Billing library (see BillingClient): no Play Store here. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
