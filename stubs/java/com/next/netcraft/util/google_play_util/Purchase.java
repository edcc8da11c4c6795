// Stand-in for the Google Play billing helper's Purchase (served nowhere). The stand-in store
// cannot sign, so the signature is empty and a server check of it fails.
package com.next.netcraft.util.google_play_util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String originalJson;

    Purchase(String orderId, String sku, String developerPayload) {
        this.orderId = orderId;
        this.sku = sku;
        try {
            originalJson = new JSONObject().put("orderId", orderId).put("productId", sku)
                    .put("purchaseState", 0).put("developerPayload", developerPayload).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return "";
    }

    @Override
    public String toString() {
        return "Purchase:" + originalJson;
    }
}
