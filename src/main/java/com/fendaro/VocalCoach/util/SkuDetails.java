/*
 * Parses one item's details JSON string into its SKU, title and price.
 */
package com.fendaro.VocalCoach.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item's details as the billing service lists them (its JSON form).
 */
public class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // productId is required, and a missing one throws JSONException. Title and price fall back
        // to empty strings when absent.
        sku = o.getString("productId");
        title = o.optString("title");
        price = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
