package com.pridanix.util;

import java.util.Map;

/**
 * The owned, not yet consumed purchases, by product id.
 */
public class Inventory {
    private final Map<String, Purchase> purchases;

    public Inventory(Map<String, Purchase> purchases) {
        // The given map itself is held, so later changes by the caller show here.
        this.purchases = purchases;
    }

    /**
     * Only the key is checked, so a key mapped to null counts as owned.
     */
    public boolean hasPurchase(String productId) {
        return purchases.containsKey(productId);
    }

    public Purchase getPurchase(String productId) {
        return purchases.get(productId);
    }
}
