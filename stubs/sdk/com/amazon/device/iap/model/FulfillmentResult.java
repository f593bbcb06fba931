/* Stand-in for Amazon's In-App Purchasing SDK (see PurchasingService): no Appstore here. */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
