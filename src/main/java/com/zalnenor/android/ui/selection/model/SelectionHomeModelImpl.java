/*
 * Answers the home screen's setup questions: which selection screen to open first, whether to show
 * the welcome popup, and which mansion and language apply when there is only one choice. The
 * landing screen and the welcome text come from app resources, and the welcome acknowledgement is
 * a boolean kept in shared preferences. Mansion data comes from the application's mansion
 * registry, reached by casting the constructor's context to SmartMansionApplication, so that
 * context must be that object or those calls throw ClassCastException. In-app purchase goes
 * through one IapHelper that exists only after initializeInAppPurchase has run.
 */
package com.zalnenor.android.ui.selection.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.utils.IapCallback;
import com.belritix.smartmansions.utils.IapHelper;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.zalnenor.android.ui.selection.SelectionConstants;

import java.util.List;

public class SelectionHomeModelImpl implements SelectionHomeModel, SelectionConstants{
    /** The Logger tag */
    private static final String LOG_TAG = SelectionHomeModel.class.getSimpleName();


    /** Reference to shared preference manager */
    private SharedPreferencesManager sharedPreferencesManager;
    /**
     * Null until initializeInAppPurchase runs; executePurchaseForSku and handleActivityResult use
     * it without a check, so calling either one first throws NullPointerException.
     */
    private IapHelper iapHelper;
    private Context context;

    /** The Constructor of the class which initializes the reference to the shared preferences manager. */
    public SelectionHomeModelImpl(Context context) {
        this.context = context;
        sharedPreferencesManager = new SharedPreferencesManager(context, SharedPreferencesManager.PREFS_FILE_NAME);
    }


    /**
     * Gets the landing screen resource integer value and returns the corresponding landing screen value
     * used in the code.
     * @return landing screen 1 - Mansion Selection Screen
     *                        2 - Language Selection Screen
     *                        3 - Tour Selection Screen
     */
    private int getLandingScreenValueFromResource() {

        int retValue = context.getResources().getInteger(R.integer.mansion_selection_landing_screen);

        // Values 1 and 2 pass through unchanged and any other value, such as 0 or 7, becomes 3, so
        // the result is always 1, 2 or 3.
        switch (retValue) {
            case 1:
                retValue = 1;
                break;
            case 2:
                retValue = 2;
                break;
            default:
                retValue = 3;
        }
        return retValue;
    }

    /**
     * Returns the shared preferences flag value indicating whether the welcome message
     * has already been acknowledged.
     * @return isWelcomeMessageAcknowledged - true - Indicates the message was acknowledged.
     */
    private boolean getWelcomeMessageAcknowledgePrefs() {
        boolean isWelcomeMessageAcknowledged = false;

        if(sharedPreferencesManager != null) {
            // A missing key reads as false, so the popup counts as not yet acknowledged until the
            // flag is written.
            isWelcomeMessageAcknowledged = sharedPreferencesManager.getBoolean(SharedPreferencesManager.PREFS_IS_WELCOME_MESSAGE_ACKNOWLEDGED, false);
        }

        return isWelcomeMessageAcknowledged;
    }

    /**
     * Sets the welcome message ack flag value
     */
    private void setWelcomeMessageAcknowledgePrefs() {

        if(sharedPreferencesManager != null) {
            // Only true is ever written here, so this class never clears the acknowledgement once
            // it is stored.
            sharedPreferencesManager.putBoolean(SharedPreferencesManager.PREFS_IS_WELCOME_MESSAGE_ACKNOWLEDGED, true);
            sharedPreferencesManager.commit();
        }
    }

    /**
     * SelectionHomeModel interface implementation.
     */

    @Override
    public void cleanUpInAppPurchase() {
        // If the resource flag turns in-app purchase off, no clean-up happens even when a helper
        // exists; otherwise onDestroy runs only when both the helper and its inner helper exist.
        if (context.getResources().getBoolean(R.bool.iap_enabled)) {
            if (isInAppPurchaseInitialized()) {
                iapHelper.onDestroy();
            }
        }
    }

    @Override
    public void executePurchaseForSku(String skuName) {
        iapHelper.onBuyTourButtonClicked(skuName);
    }

    @Override
    public int getLandingScreen() {
        return getLandingScreenValueFromResource();
    }

    @Override
    public String getLanguageId(String mansionId) {
        String languageId = null;
        // A null or empty id returns null without a registry lookup.
        if (TextUtils.isEmpty(mansionId)) {
            return languageId;
        }
        TMansion mansionObj = ((SmartMansionApplication) context).getSmartMansionApp().getMansion(mansionId);
        if (mansionObj != null) {
            List<String> tourLanguageIdList = mansionObj.getTourLanguagesList();
            if (tourLanguageIdList != null && !tourLanguageIdList.isEmpty()) {
                // Returns the id only when the list has exactly one entry: ["en"] gives "en",
                // while two or more entries, an empty list or an unknown mansion give null.
                // isMultipleLanguagesSupportedInMansion tells the multi-language case apart from
                // these.
                if (tourLanguageIdList.size() == 1) {
                    //Multiple languages not supported by this mansion. Single element in list is the id of the language.
                    languageId = tourLanguageIdList.get(0);
                }
            }
        }
        return languageId;
    }

    @Override
    public String getLanguageName(String mansionId, String languageId) {
        String languageName = null;
        if (TextUtils.isEmpty(mansionId)) {
            return languageName;
        }
        TMansion mansionObj = ((SmartMansionApplication) context).getSmartMansionApp().getMansion(mansionId);
        if (mansionObj != null) {
            List<String> tourLanguageNameList = mansionObj.getTourLanguageDisplayNameList();
            if (tourLanguageNameList != null && !tourLanguageNameList.isEmpty()) {
                // Follows the same single-entry rule as getLanguageId but over display names, so a
                // mansion with one language gives its display name and every other case gives
                // null.
                if (tourLanguageNameList.size() == 1) {
                    //Multiple languages not supported by this mansion. Single element in list is the name of the language.
                    languageName = tourLanguageNameList.get(0);
                }
            }
        }
        return languageName;
    }

    @Override
    public String getMansionId() {
        List<TMansion> mansionArray = ((SmartMansionApplication) context).getSmartMansionApp().getMansionArray();
        String id = null;
        if (mansionArray != null && !mansionArray.isEmpty()) {
            //There should be a minimum of one mansion configured.
            TMansion mansion = mansionArray.get(0);
            id = mansion.getMansionId();
        }
        return id;
    }

    @Override
    public String getMansionName(String mansionId) {
        String mansionName = null;
        // Unlike the language lookups, this method has no empty-id check, so the id goes straight
        // to the registry; a mansion that is not found gives null.
        TMansion mansionObj = ((SmartMansionApplication) context).getSmartMansionApp().getMansion(mansionId);
        if (mansionObj != null) {
            mansionName = mansionObj.getName();
        }
        else {
            return mansionName;
        }
        return mansionName;
    }

    @Override
    public String[] getTourPasswordArray(String mansionId, String tourName) {
        String[] passwordArray = null;
        TMansion mansion = ((SmartMansionApplication) context).getSmartMansionApp().getMansion(mansionId);
        if (mansion == null) {
            return passwordArray;
        }
        // Returns null when either the mansion or the named tour is not found; otherwise returns
        // the array the tour holds.
        TTour tourObj = mansion.findTourByName(tourName);
        if (tourObj != null) {
            passwordArray = tourObj.getTourPassword();
        }
        return passwordArray;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns the inner helper's answer on whether it handled this activity result, so the
        // helper must be initialized first.
        return iapHelper.getHelper().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initializeInAppPurchase(Activity activity , IapCallback iapCallback) {
        // Each call builds a new helper bound to this activity and callback and replaces any
        // earlier one. It then starts setup with the public key from the string resources.
        iapHelper =  new IapHelper(activity, iapCallback);
        String iapKey = activity.getResources().getString(R.string.app_public_key);
        iapHelper.initInAppPurchase(iapKey);
    }

    @Override
    public boolean isInAppPurchaseInitialized() {
        boolean isInitialized = false;
        if (iapHelper != null) {
            // True only when the outer helper exists and its inner helper is non-null.
            isInitialized = (iapHelper.getHelper() == null ? false : true);
        }
        return isInitialized;
    }

    @Override
    public boolean isMultipleLanguagesSupportedInMansion(String mansionId) {
        boolean multipleLangsSupportedInMansion = false;
        TMansion mansionObj = ((SmartMansionApplication) context).getSmartMansionApp().getMansion(mansionId);
        if (mansionObj != null) {
            List<String> tourLanguageIdList = mansionObj.getTourLanguagesList();
            if (tourLanguageIdList != null && !tourLanguageIdList.isEmpty()) {
                // Only more than one language counts; one language, an empty list, a null list or
                // an unknown mansion all give false.
                if (tourLanguageIdList.size() > 1) {
                    multipleLangsSupportedInMansion = true;
                }
            }
        }
        return multipleLangsSupportedInMansion;
    }

    /**
     * Determines whether Welcome message popup is to be displayed or not.
     *
     * @return     true - Welcome message popup to be displayed
     *
     */
    @Override
    public boolean shouldDisplayWelcomePopup() {
        boolean isPopupDisplayed = true;

        String welcomeMessage = context.getResources().getString(R.string.welcome_message_text);

        // Either condition hides the popup: an empty welcome text resource turns it off whatever
        // the stored flag says, and a true stored flag turns it off even when the text is present.
        if(TextUtils.isEmpty(welcomeMessage) || getWelcomeMessageAcknowledgePrefs()) {
            isPopupDisplayed = false;
        }

        return isPopupDisplayed;
    }

    /**
     * Sets shared prefs to welcome message displayed value.
     */
    @Override
    public void welcomeMessageDisplayed() {
        // After this call, shouldDisplayWelcomePopup returns false for as long as the stored flag
        // stays true.
        setWelcomeMessageAcknowledgePrefs();
    }

}
