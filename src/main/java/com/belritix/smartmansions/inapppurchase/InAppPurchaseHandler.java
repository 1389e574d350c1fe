package com.belritix.smartmansions.inapppurchase;

/**
 * Host that buys a tour for the tour list.
 */
public interface InAppPurchaseHandler {

    void buyTour(String mansionId, String language, InAppPurchaseCallback callback);
}
