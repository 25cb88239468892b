// Stand-in for Google Play Billing (com.android.billingclient:billing), which Maven Central does not serve.
// A product's details as the store gives them, in the store's JSON form.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
