/*
 * Declares the home screen presenter's reactions to mansion, language and tour choices, buying and
 * starting a tour, the welcome popup, password checks, and in-app purchase setup and activity
 * results.
 */
package com.zalnenor.android.ui.selection.presenter;

import android.app.Activity;
import android.content.Intent;

import com.belritix.smartmansions.utils.IapCallback;
import com.zalnenor.android.ui.selection.model.SelectionCardItem;

/**
 * Presenter of the selection home screen.
 */
public interface SelectionHomePresentable {

    void onLanguageSelected(String mansionId, String languageId);

    void onMansionSelected(String mansionId);

    void onStartTourSelected(SelectionCardItem cardItem);

    void onTourCardSelected(SelectionCardItem cardItem);

    void onBuyTourSelected(String tourId);

    void onDestroyActivity();

    boolean shouldDisplayWelcomePopup();

    void setWelcomeMessageAcknowledged();

    void updatePasswordValidation(SelectionCardItem cardItem, boolean isPasswordValid);

    /**
     * The array has the same shape as getTourPasswordArray in SelectionHomeModel and the
     * validPasswords given to displayAuthenticationDialog.
     */
    boolean isValidPassword(String passwordEntered, String[] tourPasswords);

    void initializeInAppPurchase(Activity context, IapCallback iapCallback);

    boolean handleActivityResult(int requestCode, int responseCode, Intent purchasedData);

    void initializeSelectionView();
}
