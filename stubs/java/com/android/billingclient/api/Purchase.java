/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): see PlayStore.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/** A purchase as Play reports it: its signed JSON and the signature. */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() { return json.optString("orderId"); }
    public String getPackageName() { return json.optString("packageName"); }
    /**
     * Reads only "productId"; Play Billing's Purchase also reads a "productIds" array, and gives
     * an empty list where neither key is present, not [""].
     */
    public List<String> getProducts() { return Collections.singletonList(json.optString("productId")); }
    public List<String> getSkus() { return getProducts(); }
    public long getPurchaseTime() { return json.optLong("purchaseTime"); }
    public int getPurchaseState() { return json.optInt("purchaseState", 1); }
    public String getPurchaseToken() { return json.optString("purchaseToken"); }
    public String getDeveloperPayload() { return json.optString("developerPayload"); }
    public boolean isAcknowledged() { return json.optBoolean("acknowledged"); }
    public boolean isAutoRenewing() { return json.optBoolean("autoRenewing"); }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
