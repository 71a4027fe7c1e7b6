/*
 * Parses purchase JSON into its SKU (productId) and token (purchaseToken); malformed JSON makes
 * the constructor throw JSONException.
 */
package com.solriren.b2b.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it, read from its signed purchase data (JSON).
 */
public class Purchase {
    private final String sku;
    private final String token;

    public Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        // optString gives an empty string for an absent key, so getSku and getToken never return
        // null.
        this.sku = json.optString("productId");
        this.token = json.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    /** The purchase token the server validates and the store consumes. */
    public String getToken() {
        return token;
    }
}
