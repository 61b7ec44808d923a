/*
 * Holds the SKU of one bought item, exactly as given.
 */
package com.fendaro.VocalCoach.util;

/**
 * A bought item.
 */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
