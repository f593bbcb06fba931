/*
 * Stand-in for Amazon's In-App Purchasing SDK: a billing store with no Amazon Appstore behind it.
 * A purchase answers FAILED, with the user's data, unless a test's own call to payNextPurchase()
 * made the next one SUCCESSFUL with a consumable Receipt. A paid receipt stays pending, and
 * getPurchaseUpdates reports it, until notifyFulfillment(FULFILLED) is called for it; every
 * fulfilment is recorded in fulfillments. Answers come on the main thread.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PurchasingService {
    /** receipt id to the result the app reported, in the order they came. */
    public static final Map<String, FulfillmentResult> fulfillments = new LinkedHashMap<>();

    private static final List<Receipt> pending = new ArrayList<>();
    private static final UserData user = new UserData("amzn1.account.standin", "US");
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static PurchasingListener listener;
    private static boolean nextPurchasePaid = false;

    private PurchasingService() {
    }

    /** Only a test calls this: the next purchase is paid instead of failing. */
    public static void payNextPurchase() {
        nextPurchasePaid = true;
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static String purchase(String sku) {
        final String requestId = UUID.randomUUID().toString();
        final PurchaseResponse response;
        if (nextPurchasePaid) {
            nextPurchasePaid = false;
            Receipt receipt = new Receipt(UUID.randomUUID().toString(), sku);
            synchronized (pending) {
                pending.add(receipt);
            }
            response = new PurchaseResponse(requestId, user, PurchaseResponse.RequestStatus.SUCCESSFUL, receipt);
        } else {
            response = new PurchaseResponse(requestId, user, PurchaseResponse.RequestStatus.FAILED, null);
        }
        main.post(() -> listener.onPurchaseResponse(response));
        return requestId;
    }

    public static String getPurchaseUpdates(boolean reset) {
        final List<Receipt> receipts;
        synchronized (pending) {
            receipts = new ArrayList<>(pending);
        }
        main.post(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(user,
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts, false)));
        return UUID.randomUUID().toString();
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        synchronized (fulfillments) {
            fulfillments.put(receiptId, result);
        }
        if (result == FulfillmentResult.FULFILLED) {
            synchronized (pending) {
                pending.removeIf(r -> r.getReceiptId().equals(receiptId));
            }
        }
    }
}
