/* Stand-in for Amazon's In-App Purchasing SDK (see PurchasingService): no Appstore here. */
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final UserData userData;
    private final RequestStatus status;
    private final List<Receipt> receipts;
    private final boolean hasMore;

    public PurchaseUpdatesResponse(UserData userData, RequestStatus status, List<Receipt> receipts, boolean hasMore) {
        this.userData = userData;
        this.status = status;
        this.receipts = receipts;
        this.hasMore = hasMore;
    }

    public UserData getUserData() {
        return userData;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
