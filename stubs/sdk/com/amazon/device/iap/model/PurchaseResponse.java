/* Stand-in for Amazon's In-App Purchasing SDK (see PurchasingService): no Appstore here. */
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED
    }

    private final String requestId;
    private final UserData userData;
    private final RequestStatus status;
    private final Receipt receipt;

    public PurchaseResponse(String requestId, UserData userData, RequestStatus status, Receipt receipt) {
        this.requestId = requestId;
        this.userData = userData;
        this.status = status;
        this.receipt = receipt;
    }

    public String getRequestId() {
        return requestId;
    }

    public UserData getUserData() {
        return userData;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}
