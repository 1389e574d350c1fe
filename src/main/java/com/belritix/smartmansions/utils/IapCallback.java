/*
 * Reports in-app purchase outcomes: setup failure, an inventory query's Inventory or its failure,
 * and a purchase's Purchase or its failure.
 */
package com.belritix.smartmansions.utils;

import com.belritix.smartmansions.inapppurchase.Inventory;
import com.belritix.smartmansions.inapppurchase.Purchase;

/**
 * Result channel of IapHelper.
 */
public interface IapCallback {

    void onIapInitializationFailed();

    void onIapQueryFailed();

    void onIapQuerySuccess(Inventory inventory);

    void onIapPurchaseFailed();

    void onIapPurchaseSuccess(Purchase purchase);
}
