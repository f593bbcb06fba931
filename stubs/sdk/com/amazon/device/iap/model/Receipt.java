/* Stand-in for Amazon's In-App Purchasing SDK (see PurchasingService): no Appstore here. */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Receipt {
    private final String receiptId;
    private final String sku;

    public Receipt(String receiptId, String sku) {
        this.receiptId = receiptId;
        this.sku = sku;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return ProductType.CONSUMABLE;
    }

    public boolean isCanceled() {
        return false;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("receiptId", receiptId);
            json.put("sku", sku);
            json.put("itemType", getProductType().name());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
