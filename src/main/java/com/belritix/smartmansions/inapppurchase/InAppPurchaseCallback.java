package com.belritix.smartmansions.inapppurchase;

/**
 * Called when a purchase attempt has ended.
 */
public interface InAppPurchaseCallback {

    void onPurchaseFinished();
}
