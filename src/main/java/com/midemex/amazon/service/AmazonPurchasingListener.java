/*
 * Implements Amazon's PurchasingListener. User-data and product-data responses are only logged.
 * Purchase responses and purchase-update responses pass each receipt to the AmazonIapManager given
 * at construction, which does the verification and fulfilment. A failed or unsupported purchase
 * response calls the manager's purchaseFailed, and purchase updates keep being requested page by
 * page while more remain.
 */
package com.midemex.amazon.service;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * Receives responses from the Amazon IAP Service and forwards receipts to the manager.
 */
public class AmazonPurchasingListener implements PurchasingListener {
    private static final String TAG = "SampleIAPConsumablesApp";

    /**
     * Every receipt from a successful purchase or purchase-update response is handed to this
     * manager.
     */
    private final AmazonIapManager iapManager;

    /**
     * Constructor
     * 
     * @param iapManager
     *            Allows the manager to be updated with data from the Amazon IAP
     *            Service.
     */
    public AmazonPurchasingListener(AmazonIapManager iapManager) {
        this.iapManager = iapManager;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                // User data is only logged here; receipts carry their own user data to the
                // manager.
                Log.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
                        + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onUserDataResponse failed, status code is " + status);
                break;
        }
    }

    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                Log.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");


                // Only the count of unavailable SKUs is logged; no product data is kept.
                Log.d(TAG, "onProductDataResponse: " + response.getUnavailableSkus().size() + " unavailable skus");

                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: failed, should retry request");
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                // Receipts returned here take the same handleReceipt path as a new purchase, so
                // verification and fulfilment are tried again for them.
                for (final Receipt receipt : response.getReceipts()) {
                    iapManager.handleReceipt(receipt, response.getUserData());
                }

                if (response.hasMore()) {
                    // Passing false continues from the previous page rather than starting over,
                    // and each page comes back through this same callback until hasMore is false.
                    PurchasingService.getPurchaseUpdates(false); 
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: failed, should retry request");
                break;
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        // Both values are read before the switch, so a response without user data would throw here
        // whatever its status.
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                final Receipt receipt = response.getReceipt();
                Log.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON()); 
            	
                // A successful purchase is not treated as complete here; the manager still
                // verifies it with the server before fulfilling.
                iapManager.handleReceipt(receipt, response.getUserData());
                break;
            case ALREADY_PURCHASED:
                // For consumables this status is only logged; the player gets no message.
                Log.d(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
                break;
            case FAILED:
            case NOT_SUPPORTED:
                // Both FAILED and NOT_SUPPORTED show the same failure message, and purchaseFailed
                // ignores the sku it is given.
                Log.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
                // failed responses may carry no receipt
                iapManager.purchaseFailed(response.getReceipt() != null ? response.getReceipt().getSku() : null);
                break;
        }
    }
}
