/*
 * Stand-in for the Google Play Billing library's BillingClient: a billing store with no Play Store
 * behind it. It connects, describes the products asked for and owns nothing; a purchase flow ends
 * unpaid (USER_CANCELED) unless a test's own call to payNextPurchase() made the next one paid. A
 * paid purchase is owned until it is consumed, once. Answers come on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    /** What the store's account owns: paid purchases not consumed yet. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean nextPurchasePaid = false;
    private static int orderCount = 0;

    /** Only a test calls this: the next purchase flow is paid instead of cancelled. */
    public static void payNextPurchase() {
        nextPurchasePaid = true;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Always reports OK and never calls onBillingServiceDisconnected, unlike the library,
        // which must bind to the Play Store service.
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener detailsListener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            // Every requested id gets details, whether or not it is defined, unlike the library,
            // which returns only products set up for the app.
            details.add(new ProductDetails(product.productId));
        }
        main.post(() -> detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> list;
        synchronized (owned) {
            list = new ArrayList<>(owned);
        }
        main.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        if (!nextPurchasePaid) {
            // No purchase screen is shown. Unless payNextPurchase() was called, the listener gets
            // USER_CANCELED with a null list while this call itself returns OK.
            main.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase was not paid."), null));
            return new BillingResult(BillingResponseCode.OK, "");
        }
        nextPurchasePaid = false;
        final Purchase purchase = new Purchase("GPA.standin-" + (++orderCount), context.getPackageName(),
                details.getProductId(), System.currentTimeMillis(), UUID.randomUUID().toString());
        synchronized (owned) {
            owned.add(purchase);
        }
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                Collections.singletonList(purchase)));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final boolean consumed;
        synchronized (owned) {
            consumed = owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        }
        main.post(() -> consumeListener.onConsumeResponse(consumed
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned."), params.purchaseToken));
    }
}
