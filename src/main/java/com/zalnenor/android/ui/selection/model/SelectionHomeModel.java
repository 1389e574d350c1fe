/*
 * Declares lookups of mansion, language, tour name and password data by mansion id, the welcome
 * popup flag, and the in-app purchase calls for the home screen. Purchases are set up with an
 * Activity and IapCallback, can be checked with isInAppPurchaseInitialized and are torn down with
 * cleanUpInAppPurchase.
 */
package com.zalnenor.android.ui.selection.model;

import android.app.Activity;
import android.content.Intent;

import com.belritix.smartmansions.utils.IapCallback;

/**
 * Data and in-app purchase access of the selection home screen.
 */
public interface SelectionHomeModel {

    void cleanUpInAppPurchase();

    void executePurchaseForSku(String skuName);

    int getLandingScreen();

    String getLanguageId(String mansionId);

    String getLanguageName(String mansionId, String languageId);

    String getMansionId();

    String getMansionName(String mansionId);

    /**
     * Returns every password accepted for the tour, as an array.
     */
    String[] getTourPasswordArray(String mansionId, String tourName);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void initializeInAppPurchase(Activity activity, IapCallback iapCallback);

    boolean isInAppPurchaseInitialized();

    boolean isMultipleLanguagesSupportedInMansion(String mansionId);

    boolean shouldDisplayWelcomePopup();

    void welcomeMessageDisplayed();
}
