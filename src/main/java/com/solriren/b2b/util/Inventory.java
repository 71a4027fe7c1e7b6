/*
 * Maps SKU to owned Purchase; filled through package-private addPurchase and read by getPurchase.
 */
package com.solriren.b2b.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the store reports as owned (bought and not yet consumed), by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    /** The owned purchase of sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /**
     * Keyed by getSku, so a second purchase with the same SKU replaces the first.
     */
    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
