package com.fendaro.VocalCoach.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The item details a query brought back, by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
