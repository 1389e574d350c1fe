/*
 * Immutable record of an item's SKU and developer payload. toString shows only the SKU, so logs
 * built from it leave the payload out.
 */
package com.belritix.smartmansions.inapppurchase;

/**
 * One owned or just bought item.
 */
public class Purchase {

    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku;
    }
}
