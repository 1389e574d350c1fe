/*
 * Maps each SKU to its Purchase in a HashMap, so adding a second purchase with the same SKU
 * replaces the first. Only code in this package can add entries.
 */
package com.belritix.smartmansions.inapppurchase;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned items by SKU.
 */
public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        // Returns null for an SKU that is not owned.
        return mPurchases.get(sku);
    }

    @Override
    public String toString() {
        return "Inventory: " + mPurchases.keySet();
    }
}
