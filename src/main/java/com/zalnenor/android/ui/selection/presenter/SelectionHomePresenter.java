package com.zalnenor.android.ui.selection.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.IapCallback;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.zalnenor.android.ui.selection.SelectionConstants;
import com.zalnenor.android.ui.selection.model.SelectionCardItem;
import com.zalnenor.android.ui.selection.model.SelectionHomeModel;
import com.zalnenor.android.ui.selection.model.SelectionHomeModelImpl;
import com.zalnenor.android.ui.selection.view.SelectionHomeViewable;

/**
 * Drives home screen navigation between the mansion, language and tour lists, the tour password
 * check and the in-app purchase calls, delegating the work to the model and the view.
 */
public class SelectionHomePresenter implements SelectionHomePresentable, SelectionConstants {
    //fields
    private static final String LOG_TAG = SelectionHomePresenter.class.getSimpleName();
    private SelectionHomeModel selectionHomeModel;
    private SelectionHomeViewable selectionHomeView;
    private SharedPreferencesManager sharedPreferencesManager;

    /**
     * SelectionHomePresenter constructor
     * @param context Context reference of the calling Activity for which this Presenter class
     *                is delegated to perform client logic
     * @param viewable view which displays the selection screens
     */
    public SelectionHomePresenter(Context context, SelectionHomeViewable viewable) {
        selectionHomeView = viewable;
        selectionHomeModel = new SelectionHomeModelImpl(context);
        // Password flags live in this preference file; changing the name would lose every stored
        // flag.
        sharedPreferencesManager = new SharedPreferencesManager(context, SharedPreferencesManager.PREFS_FILE_NAME);
    }

    /**
     * Reads whether a valid password was already entered on this device for the given tour
     * @param tourId Tour Id value for which the preference is read
     * @return Boolean state value for tour preference
     */
    private boolean getTourPasswordEntryPreference(String tourId) {
        // The key is "valid_password_already_entered_" plus the tour id, e.g. tour "7" gives
        // "valid_password_already_entered_7". tourId must not be null, since concat throws on
        // null.
        String passwordEntryExpr = "valid_password_already_entered".concat("_")
                .concat(tourId);
        if (null != sharedPreferencesManager)
            return sharedPreferencesManager.getBoolean(passwordEntryExpr,
                    false);
        // With no preference manager the tour counts as not yet unlocked.
        return false;
    }

    /**
     * Stores whether a valid password was entered on this device for the given tour
     * @param tourId Tour Id value for which tour preference information is to be stored
     * @param isPasswordValid Boolean Password validation state
     */
    private void updatePasswordEntryPreference(String tourId,
                                              boolean isPasswordValid) {
        // Must build the same key as getTourPasswordEntryPreference, or a stored flag is never
        // read back.
        String passwordEntryExpr = "valid_password_already_entered".concat("_")
                .concat(tourId);
        if (null != sharedPreferencesManager) {
            sharedPreferencesManager.putBoolean(passwordEntryExpr,
                    isPasswordValid);
            sharedPreferencesManager.commit();
        }
    }

    /**
     * Navigates the display view fragment to particular screen by looking at the screen Id
     * @param screenId 3 to display the mansion list, 2 to display the language list,
     *                 1 to display the tour list
     * @param backNavigationEnabled flag to enable back navigation according to navigation flow
     *                             of fragments
     * @param mansionId Mansion Id value which is primarily selected by user
     * @param mansionName Mansion Name value which is primarily selected by user
     * @param languageId Selected Language ID
     * @param languageName Selected Language Name
     */
    private void navigateToScreen(int screenId, boolean backNavigationEnabled,
                                  String mansionId, String mansionName, String languageId,
                                  String languageName) {
        // The mansion list needs no ids, the language list needs the mansion, and the tour list
        // needs both mansion and language. Any other screen id does nothing.
        if (3 == screenId) {
            selectionHomeView.displaySelectMansionFragment(backNavigationEnabled);
        } else if (2 == screenId) {
            selectionHomeView.displaySelectLanguageFragment(mansionId, mansionName,
                    backNavigationEnabled);
        } else if (1 == screenId) {
            selectionHomeView.displaySelectTourFragment(mansionId, mansionName, languageId, languageName,
                    backNavigationEnabled);
        }
    }

    /**
     * Navigates to the tour list of the selected mansion in the selected language
     * @param mansionId Mansion Id value, primarily selected by user
     * @param languageId Selected Language ID
     */
    @Override
    public void onLanguageSelected(String mansionId, String languageId) {
        // Names are looked up from the ids. Back navigation is on because this screen follows a
        // user choice.
        navigateToScreen(1,
                true, mansionId,
                selectionHomeModel.getMansionName(mansionId),
                languageId, selectionHomeModel.getLanguageName(mansionId, languageId));
    }

    /**
     * Navigates to the language list if the selected mansion supports multiple languages,
     * otherwise straight to its tour list
     * @param mansionId Mansion Id value, primarily selected by user
     */
    @Override
    public void onMansionSelected(String mansionId) {
        // Language id and name are read up front but only used when the mansion has a single
        // language.
        String languageId = selectionHomeModel.getLanguageId(mansionId);
        String mansionName = selectionHomeModel.getMansionName(mansionId);
        String languageName = selectionHomeModel.getLanguageName(mansionId, languageId);
        if (selectionHomeModel.isMultipleLanguagesSupportedInMansion(mansionId)) {
            //selected mansion has multiple languages, proceed to language selection
            navigateToScreen(2,
                    true, mansionId,
                    mansionName,
                    null, null);
        } else {
            //selected mansion has a single language, proceed to tour selection i.e. tour list
            navigateToScreen(1,
                    true, mansionId,
                    mansionName,
                    languageId, languageName);
        }
    }

    /**
     * Asks for a password if the tour defines passwords and none was entered yet,
     * otherwise visits the selected tour
     * @param cardItem Card Item clicked by user
     */
    @Override
    public void onStartTourSelected(SelectionCardItem cardItem) {
        String[] tourPasswords = selectionHomeModel.getTourPasswordArray(cardItem.getMansionId(),
                cardItem.getTourId());
        // A password is asked for only if the tour has at least one and none was accepted on this
        // device yet. A null or empty array skips the check.
        boolean passwordValidationRequired = (null != tourPasswords)
                && (tourPasswords.length >= 1)
                && !getTourPasswordEntryPreference(cardItem.getTourId());
        if (passwordValidationRequired)
            selectionHomeView.displayAuthenticationDialog(cardItem, tourPasswords);
        else
            selectionHomeView.visitSelectedTour(cardItem, false);
    }

    /**
     * Visits the selected tour
     * @param cardItem selected Card Item
     */
    @Override
    public void onTourCardSelected(SelectionCardItem cardItem) {
        // Uses the one-argument visit, unlike the start-tour and password paths, which pass false.
        selectionHomeView.visitSelectedTour(cardItem);
    }

    /**
     * Starts the In-App purchase for the given SKU
     * @param tourId Tour ID for which the user has requested FOR IN-APP purchase
     */
    @Override
    public void onBuyTourSelected(String tourId) {
        // The tour id is passed on as the SKU.
        selectionHomeModel.executePurchaseForSku(tourId);
    }

    /**
     * Clean UP in APP purchase service model
     */
    @Override
    public void onDestroyActivity() {
        // Called when the activity is destroyed so the model can release its purchase setup.
        selectionHomeModel.cleanUpInAppPurchase();
    }

    /**
     * Tells whether the welcome popup should be displayed
     * @return boolean depicting whether the popup should be shown
     */
    @Override
    public boolean shouldDisplayWelcomePopup() {
        return selectionHomeModel.shouldDisplayWelcomePopup();
    }

    /**
     * Marks the welcome message as acknowledged by the user
     */
    @Override
    public void setWelcomeMessageAcknowledged() {
        selectionHomeModel.welcomeMessageDisplayed();
    }

    /**
     * Stores a successful password entry for the tour and visits it
     * @param cardItem Selected Card item containing information of mansion, language ,tour data
     * @param isPasswordValid Boolean password validation Info notify
     */
    @Override
    public void updatePasswordValidation(SelectionCardItem cardItem, boolean isPasswordValid) {
        // An invalid password changes nothing; this flag is only ever set to true.
        if (isPasswordValid) {
            updatePasswordEntryPreference(cardItem.getTourId(), true);
            selectionHomeView.visitSelectedTour(cardItem, false);
        }
    }

    /**
     * Checks whether the password entered by the user, in lower case, matches one of the tour passwords
     * @param passwordEntered password entered by the user
     * @param tourPasswords available tour passwords
     * @return Boolean depicting password
     */
    @Override
    public boolean isValidPassword(String passwordEntered, String[] tourPasswords) {
        FileLog.d(LOG_TAG, "isValidPassword called");

        if (tourPasswords != null) {
            for (String tourPassword : tourPasswords) {
                FileLog.d(LOG_TAG, "Comparing passwords");

                // Only the entry is lower-cased; stored passwords are compared exactly as they
                // are. passwordEntered must not be null.
                if (TextUtils.equals(passwordEntered.toLowerCase(), tourPassword))
                    return true;
            }
        }
        // A null or empty password array never matches.
        return false;
    }

    /**
     * Call to initialize In-APP purchase definitions for delegate
     * @param context Activity required to perform In-APP purchase call backs
     * @param iapCallback Method definitions which are used to communicate with
     *                       this subscribed delegate
     */
    @Override
    public void initializeInAppPurchase(Activity context, IapCallback iapCallback) {
        selectionHomeModel.initializeInAppPurchase(context, iapCallback);
    }

    /**
     * Passes an activity result on to the In-APP purchase model
     * @param requestCode integer value provided by subscribed delegate
     * @param responseCode integer result code of the activity
     * @param purchasedData Intent value which contains fetched product related content
     * @return boolean depicting whether service was handled
     */
    @Override
    public boolean handleActivityResult(int requestCode, int responseCode, Intent purchasedData) {
        return selectionHomeModel.handleActivityResult(requestCode,
                responseCode, purchasedData);
    }

    /**
     * This method would determine the initial screen to be displayed and
     * initiates the same in <code>Home Activity</code>
     */
    @Override
    public void initializeSelectionView() {
        // The sliding menu is attached before the first list is shown.
        selectionHomeView.attachSlidingMenuFragment();
        int initialFragmentType = selectionHomeModel.getLandingScreen();
        String mansionId = selectionHomeModel.getMansionId();
        String languageId = selectionHomeModel.getLanguageId(mansionId);
        String mansionName = selectionHomeModel.getMansionName(mansionId);
        String languageName = selectionHomeModel.getLanguageName(mansionId, languageId);
        // Back navigation is off because this is the first screen. Ids and names are fetched even
        // when the landing screen is the mansion list, which ignores them.
        navigateToScreen(initialFragmentType, false, mansionId, mansionName,
                languageId, languageName);
    }
}
