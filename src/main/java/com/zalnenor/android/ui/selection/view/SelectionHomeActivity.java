/*
 * Hosts the mansion, language and tour selection screens, putting a new SelectionFragment into the
 * container each time the presenter asks for one, and turns card taps into download, start or
 * purchase actions. A card action stores the card, the action code and the purchase callback in
 * fields, because three flows resume later and read them back: the registration screen through
 * onActivityResult, the storage permission prompt through onRequestPermissionsResult, and the
 * download dialog through onDownloadComplete. When the in-app billing resource flag is set,
 * onCreate shows a progress dialog, and the selection view is built only once the billing setup or
 * inventory query callback runs. A welcome popup is posted with a delay and removed in onDestroy.
 */
package com.zalnenor.android.ui.selection.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belritix.smartmansions.BaseActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.inapppurchase.InAppPurchaseCallback;
import com.belritix.smartmansions.inapppurchase.Inventory;
import com.belritix.smartmansions.inapppurchase.Purchase;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.IapCallback;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalnenor.android.ui.selection.SelectionConstants;
import com.zalnenor.android.ui.selection.download.DownloadFileCallback;
import com.zalnenor.android.ui.selection.download.FileDownloadDialogFragment;
import com.zalnenor.android.ui.selection.model.SelectionCardItem;
import com.zalnenor.android.ui.selection.presenter.SelectionHomePresentable;
import com.zalnenor.android.ui.selection.presenter.SelectionHomePresenter;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SelectionHomeActivity extends BaseActivity
        implements SelectionHomeViewable, SelectionConstants, IapCallback,
        DialogInterface.OnCancelListener, DownloadFileCallback {

    private static final String LOG_TAG = SelectionHomeActivity.class.getName();
    private SelectionHomePresentable selectionHomePresenter;
    /**
     * Receives onPurchaseFinished after a successful purchase; it is replaced on every card action
     * and on every buyTour call that finds its tour.
     */
    private InAppPurchaseCallback inAppPurchaseCallback;
    /**
     * Card from the most recent action or permission request, kept so it can be read back when the
     * registration, permission or download flow returns. It stays null until the first card
     * action.
     */
    private SelectionCardItem selectedCardItem;
    /**
     * Set only when the sliding menu feature is enabled, so onActivityResult checks it for null
     * before refreshing.
     */
    private MainMenuFragment mainMenuFragment;
    /**
     * Action code (100 download, 101 start, 102 buy) that is replayed through
     * processCardItemAction when the registration screen returns with request code 9999.
     */
    private int selectedAction;
    /**
     * Delay in milliseconds before the welcome popup check runs after onCreate.
     */
    private static final int WELCOME_MESSAGE_DELAY_IN_MILLS = 500;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * answer.
     */
    private static final int PERMISSIONS_REQUEST_RESULT = 105;
    /**
     * Created on the thread that builds the activity and used to post showWelcomePopup; onDestroy
     * removes the pending post.
     */
    private final Handler handler = new Handler();

    /**
     * Both injected fields are filled by the members injector at the start of onCreate, before
     * anything else reads them.
     */
    @Inject
    protected DialogFactory dialogFactory;
    @Inject
    protected RegistrationApi registration;

    /**
     * Show a simple alert with an OK button.
     */
    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // Passing a null listener for the neutral button means a tap only closes the dialog.
        bld.setNeutralButton(getString(R.string.popup_button_ok), null);
        Log.d(LOG_TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Check if any of the permissions are remaining and ask the user for it, else
     * start the download flow for the selected card item.
     */
    private void checkPermissionAndStartTourDownload(SelectionCardItem selectionCardItem) {
        // The list is empty when write access to external storage is already granted.
        ArrayList<String> remainingPermissions = getPendingPermissions();
        if (!remainingPermissions.isEmpty()) {
            // The card is stored before the request because the answer arrives later in
            // onRequestPermissionsResult, which calls this method again with the stored card.
            selectedCardItem = selectionCardItem;
            ActivityCompat.requestPermissions(this,
                    remainingPermissions.toArray(new String[remainingPermissions.size()]),
                    PERMISSIONS_REQUEST_RESULT);
        } else {
            //Show tour download message
            selectedCardItem = selectionCardItem;
            // The second pass after a grant ends up here, since no permission is pending any more.
            showDownloadTourMessage(selectedCardItem);
        }
    }

    /**
     * Log an error and show it to the user
     */
    private void complain(String message) {
        // The message is written to the error log and then shown through alert, so the user and
        // the log both see it.
        Log.e(LOG_TAG, "**** Complain with : " + message);
        alert(message);
    }

    /**
     * Replace the current selection fragment with a new one
     *
     * @param selectionBundle - a bundle contains all passing arguments
     */
    private void createAndReplaceFragment(Bundle selectionBundle, boolean visibleBackOption) {
        // Create new fragment from factory
        SelectionFragment newFragment = new SelectionFragment();
        // fragment_type in the bundle picks the screen: 1 tour, 2 language, 3 mansion, as set by
        // the display methods below.
        newFragment.setArguments(selectionBundle);
        // Replace fragment
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        // With the back option the transaction goes on the back stack, so Back returns to the
        // previous selection screen. Without it the old fragment is replaced and cannot be reached
        // again.
        if (visibleBackOption) {
            mFragmentTransaction.replace(R.id.fragment_container, newFragment);
            mFragmentTransaction.addToBackStack("language_fragment");
            mFragmentTransaction.commit();
        } else {
            mFragmentTransaction.replace(R.id.fragment_container, newFragment);
            mFragmentTransaction.commit();
        }
    }

    /**
     * Create download progress dialog
     *
     * @param selectionCardItem the card for which the download will take place
     * @return an instance of DialogFragment for download progress dialog
     */
    private FileDownloadDialogFragment createDownloadProgressFragment(SelectionCardItem selectionCardItem) {
        FileDownloadDialogFragment downloadProgressDialogFragment = FileDownloadDialogFragment.newInstance(this);
        Bundle args = new Bundle();
        // The save path argument is the mansion id, not a file path.
        args.putString("download_url", selectionCardItem.getDownloadPath());
        args.putString("download_save_path", selectionCardItem.getMansionId());
        downloadProgressDialogFragment.setArguments(args);
        return downloadProgressDialogFragment;
    }

    /**
     * Get all the permissions that are yet to be granted.
     */
    private ArrayList<String> getPendingPermissions() {
        ArrayList<String> remainingPermission = new ArrayList<>();
        // Write access to external storage is the only permission checked.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            remainingPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return remainingPermission;
    }

    /**
     * Get the top visible fragment in the backstack.
     */
    private Fragment getTopFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        //Skip the last fragment in the list
        for (int i = fragments.size() - 2; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null) {
                return fragment;
            }
        }
        return null;
    }

    private void goToTour(final SelectionCardItem item, boolean autoPlayAudio) {
        Intent tourActivity = new Intent(this, TourActivity.class);
        // Extras carry the mansion id, the tour id under the tour name key, and the autoplay flag.
        tourActivity.putExtra("extra_mansion_id", item.getMansionId());
        tourActivity.putExtra("extra_mansion_tour_name", item.getTourId());
        tourActivity.putExtra("extra_autoplay_audio", autoPlayAudio);
        //Riddle tours are started for a result
        if (item.getTourType() == 1) {
            tourActivity.putExtra("TourType", 1);
            startActivityForResult(tourActivity, 2001);
        } else {
            startActivity(tourActivity);
        }
    }

    /**
     * Check if all the permissions are granted
     */
    private boolean isAllPermissionsGranted(int[] grantResults) {
        // Each grant result overwrites the flag. With the single permission that
        // getPendingPermissions can request, that one entry decides the result; an empty array
        // returns false.
        boolean allPermissionsGranted = false;
        for (int result : grantResults) {
            allPermissionsGranted = result == PackageManager.PERMISSION_GRANTED;
        }
        return allPermissionsGranted;
    }

    /**
     * Present User with Password Entry Screen
     *
     * @param selectedCardItem the card item which requires password validation
     * @param validPasswords   list of passwords for the selected card item
     */
    private void presentUserWithPasswordEntryScreen(final SelectionCardItem selectedCardItem, final String[] validPasswords) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The view is inflated with no parent because the dialog's window holds it.
        final ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.password_entry_dialog, null);
        Button cancelButton = (Button) dialogView.findViewById(R.id.enter_password_cancel);
        Button okButton = (Button) dialogView.findViewById(R.id.enter_password_ok);
        final EditText passwordEdit = (EditText) dialogView.findViewById(R.id.passwordEdit);
        final TextView wrongPasswordText = (TextView) dialogView.findViewById(R.id.wrong_password_text);
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setView(dialogView);
        final AlertDialog dialog = alertbox.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // OK starts disabled; the text watcher below enables it once the entry has at least four
        // characters.
        okButton.setEnabled(false);
        okButton.setOnClickListener(v -> {
            hideSoftKeyboard(v);
            // The presenter checks the typed text against validPasswords. On a match it records a
            // passed validation for this card and the dialog closes; otherwise the wrong-password
            // text appears and the dialog stays open.
            if (passwordEdit != null
                    && !TextUtils.isEmpty(passwordEdit.getText())
                    && selectionHomePresenter.isValidPassword(passwordEdit.getText().toString(), validPasswords)) {
                selectionHomePresenter.updatePasswordValidation(selectedCardItem, true);
                dialog.dismiss();
            } else if (wrongPasswordText != null) {
                wrongPasswordText.setVisibility(View.VISIBLE);
            }
        });

        cancelButton.setOnClickListener(v -> {
            hideSoftKeyboard(v);
            dialog.dismiss();
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Empty method
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // For example, "abc" keeps OK disabled and "abcd" enables it. Deleting back below
                // four characters disables it again.
                if (charSequence == null || charSequence.toString().length() < 4) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //Empty method
            }
        });

        // getWindow can return null. The transparent background lets the custom layout draw its
        // own background.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(ContextCompat.getColor(getBaseContext(), android.R.color.transparent)));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.show();
    }


    /**
     * Process card items after IAB check
     *
     * @param selectionCardItem selected card item
     * @param actionType        type of action on card item
     */
    private void processCardItemAction(SelectionCardItem selectionCardItem, int actionType) {
        FileLog.d(LOG_TAG, " processCardItemClick with action " + actionType);
        // Action codes: 100 checks permission and then downloads, 101 starts the tour through the
        // presenter, 102 starts a purchase with the card's SKU. Any other value does nothing.
        if (actionType == 100) {
            checkPermissionAndStartTourDownload(selectionCardItem);
        } else if (actionType == 101) {
            selectionHomePresenter.onStartTourSelected(selectionCardItem);
        } else if (actionType == 102) {
            selectionHomePresenter.onBuyTourSelected(selectionCardItem.getTourSkuName());
        }
    }

    /**
     * Check whether the registration screen should be shown before the card action.
     */
    private boolean shouldDisplayRegistrationScreen(int actionType, int tourType) {
        // A purchase never leads to the registration screen.
        if (actionType == 102) {
            return false;
        }
        // Tour type 1 maps to registration feature 1 and every other type to feature 2. The screen
        // is shown only when that feature is enabled and the registration API also says it should
        // display.
        int registrationFeature = tourType == 1 ? 1 : 2;
        return registration.isRegistrationFeatureEnabled(registrationFeature) &&
                registration.shouldDisplayRegistrationScreen();
    }

    /**
     * On Click of download button show the download tour message
     *
     * @param selectionCardItem cardItem
     */
    private void showDownloadTourMessage(SelectionCardItem selectionCardItem) {
        // Any earlier download dialog with the same tag is removed first, so repeated taps replace
        // the dialog instead of stacking a second one.
        FragmentManager mFragmentManager = getSupportFragmentManager();
        Fragment existingFragment = mFragmentManager.findFragmentByTag("fragment_download_message");
        if (existingFragment != null) {
            mFragmentManager.beginTransaction().remove(existingFragment).commit();
        }
        FileDownloadDialogFragment mFileDownloadDialogFragment = createDownloadProgressFragment(selectionCardItem);
        mFileDownloadDialogFragment.show(mFragmentManager, "fragment_download_message");
    }

    /**
     * Show or hide the progress dialog
     *
     * @param show T/F
     */
    private void showProgress(boolean show) {
        final String message = getResources().getString(R.string.please_wait);
        // A single call either shows or hides the dialog, depending on show. The activity is
        // passed twice because it is both a Context and a DialogInterface.OnCancelListener.
        dialogFactory.showProgressDialog(message, show, this, SelectionHomeActivity.this);
    }

    private void showWelcomePopupForFirstUse() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.layout_welcome_message, null);
        TextView welcomeText = (TextView) dialogView.findViewById(R.id.welcome_text);
        Button closeButton = (Button) dialogView.findViewById(R.id.button_close);
        String appName = getResources().getString(R.string.app_name);
        // The app name is put into the welcome string resource through String.format.
        String welcomeMessage = String.format(getResources().getString(R.string.welcome_message_text), appName);
        welcomeText.setMovementMethod(new ScrollingMovementMethod());
        welcomeText.setText(welcomeMessage);
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setView(dialogView);
        final AlertDialog dialog = alertbox.create();
        // The dialog cannot be cancelled, an outside tap is ignored, and the key listener eats
        // Back, so Close is the only way out. Close also records the acknowledgement through the
        // presenter.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        closeButton.setOnClickListener(v -> {
            FileLog.d(LOG_TAG, "on close button click");
            selectionHomePresenter.setWelcomeMessageAcknowledged();
            dialog.dismiss();
        });

        // Returning true for the Back key consumes it; any other key is left to default handling.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            //If key has not handled
            return false;
        });

        dialog.setOnCancelListener(dialog1 -> dialog.dismiss());
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(ContextCompat.getColor(getBaseContext(), android.R.color.transparent)));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.show();
    }

    /**
     * Verify the developer payload of an in-app purchase.
     */
    private boolean verifyDeveloperPayload(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        Log.d(LOG_TAG, "Verify Developer Payload .. " + payload);
        return true;
    }

    /**
     * Gets called to add side menu fragment to the view
     */
    @Override
    public void attachSlidingMenuFragment() {
        // When there is no feature configuration or the sliding menu is off, no menu fragment is
        // added and touch mode NONE turns off swiping the menu open.
        if (mFeatureConfiguration != null && mFeatureConfiguration.isSlidingMenuEnabled()) {
            setBehindContentView(R.layout.menu_frame);
            mainMenuFragment = new MainMenuFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.menu_frame, mainMenuFragment, "mainMenuFragment")
                    .commit();
            // full screen touch mode
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        } else {
            // no touch mode
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
    }

    /**
     * InappPurchase View can invoke this api to start the in app purchase flow.
     */
    public void buyTour(String mansionId, String tourId, InAppPurchaseCallback inAppPurchaseCallback) {
        // Looks the tour up by mansion and tour id. If it is found, the callback is stored and the
        // purchase starts with its SKU; if not, the callback is told at once that the purchase
        // finished.
        TTour tTour = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getMansionTour(mansionId, tourId);
        if (tTour != null) {
            this.inAppPurchaseCallback = inAppPurchaseCallback;
            selectionHomePresenter.onBuyTourSelected(tTour.getTourSkuName());
        } else {
            inAppPurchaseCallback.onPurchaseFinished();
        }
    }

    @Override
    public void displayAuthenticationDialog(SelectionCardItem selectedCardItem, String[] validPasswords) {
        FileLog.d(LOG_TAG, "displayAuthenticationDialog called ");
        presentUserWithPasswordEntryScreen(selectedCardItem, validPasswords);
    }

    /**
     * Show the language selection cards for a mansion
     *
     * @param mansionId   - a mansionId related to the Language List
     * @param mansionName - mansion name used to display on action bar
     */
    @Override
    public void displaySelectLanguageFragment(String mansionId, String mansionName, boolean visibleBackOption) {
        Bundle selectionBundle = new Bundle();
        // Type 2 asks for the language screen, scoped to the given mansion.
        selectionBundle.putInt("fragment_type", 2);
        selectionBundle.putString("mansion_id", mansionId);
        selectionBundle.putString("mansion_name", mansionName);
        createAndReplaceFragment(selectionBundle, visibleBackOption);
    }

    /**
     * Show the mansion selection cards
     */
    @Override
    public void displaySelectMansionFragment(boolean visibleBackOption) {
        Bundle selectionBundle = new Bundle();
        // Type 3 is the mansion screen, which needs no ids.
        selectionBundle.putInt("fragment_type", 3);
        createAndReplaceFragment(selectionBundle, visibleBackOption);
    }

    /**
     * Show the tour selection cards for a mansion and language
     *
     * @param mansionId    - a mansionId related to the TOUR List
     * @param mansionName  - mansion name used to display on action bar
     * @param languageId   - a languageId related to the TOUR List
     * @param languageName - language name used to display on action bar
     */
    @Override
    public void displaySelectTourFragment(String mansionId, String mansionName,
                                          String languageId, String languageName, boolean visibleBackOption) {
        Bundle selectionBundle = new Bundle();
        // Type 1 asks for the tour screen, scoped to a mansion and a language.
        selectionBundle.putInt("fragment_type", 1);
        selectionBundle.putString("mansion_id", mansionId);
        selectionBundle.putString("mansion_name", mansionName);
        selectionBundle.putString("language_id", languageId);
        selectionBundle.putString("language_name", languageName);
        createAndReplaceFragment(selectionBundle, visibleBackOption);
    }

    public void hideSoftKeyboard(View v) {
        // A null view or a missing input service leaves the keyboard as it is.
        if (v != null) {
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr != null) {
                mgr.hideSoftInputFromWindow((v.getWindowToken()), 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
        // Code 2001 is the result from a type 1 tour. A buy command there starts buyTour, reusing
        // the callback stored by the last card action.
        if (requestCode == 2001 && resultCode == RESULT_OK && data != null) {
            boolean buyCommand = data.getBooleanExtra("extra_tour_buy_command", false);
            String mansionId = data.getStringExtra("extra_mansion_id");
            String tourId = data.getStringExtra("SelectedTour");
            if (buyCommand) {
                Log.d(LOG_TAG, "Purchase tour button clicked on either Tour or Floor Map Screen, start purchase flow");
                buyTour(mansionId, tourId, inAppPurchaseCallback);
            } else {
                Log.d(LOG_TAG, "Do not buy tour");
            }
        } else if (requestCode == 10001) {
            if (!selectionHomePresenter.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
            }
        } else if (requestCode == 9999) {
            if (resultCode == RESULT_CANCELED) {
                FileLog.d(LOG_TAG, "Log in operation result login cancelled or skipped");
            } else if (resultCode == RESULT_OK) {
                FileLog.d(LOG_TAG, "Log in operation result login success");
                if (mainMenuFragment != null) {
                    mainMenuFragment.updateAndRefreshSideMenu();
                }
            }
            processCardItemAction(selectedCardItem, selectedAction);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(LOG_TAG, "onCancel called for progress dialog");
        dialog.dismiss();
        dialog.cancel();
    }

    // Callback in View
    public void onCardActionItemClick(SelectionCardItem selectionCardItem,
                                      int actionType, InAppPurchaseCallback inAppPurchaseCallback) {
        FileLog.d(LOG_TAG, " onCardActionItemClick with action " + actionType);
        // All three values are stored before the registration screen may open, because the
        // screen's result replays them through onActivityResult.
        this.inAppPurchaseCallback = inAppPurchaseCallback;
        selectedCardItem = selectionCardItem;
        selectedAction = actionType;
        // The registration check reads the tour type of the card stored just above.
        if (shouldDisplayRegistrationScreen(actionType, selectedCardItem.getTourType())) {
            registration.displayRegistrationScreen(this, 9999);
        } else {
            processCardItemAction(selectionCardItem, actionType);
        }
    }

    public void onCardItemClick(SelectionCardItem selectionCardItem, int cardType) {
        // Forward event to presenter by card type
        switch (cardType) {
            case 1:
                selectionHomePresenter.onTourCardSelected(selectionCardItem);
                break;
            case 2:
                selectionHomePresenter.onLanguageSelected(selectionCardItem.getMansionId(),
                        selectionCardItem.getLanguageId());
                break;
            case 3:
                selectionHomePresenter.onMansionSelected(selectionCardItem.getMansionId());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((SmartMansionApplication) this.getApplicationContext()).applicationComponent.inject(this);
        // Injection on the line above runs before super.onCreate, so dialogFactory and
        // registration are set before any base class code or showProgress uses them.
        super.onCreate(savedInstanceState);
        // Each activity instance gets its own presenter, built with the application context and
        // this activity as its view.
        selectionHomePresenter = new SelectionHomePresenter(this.getApplicationContext(), this);
        setContentView(R.layout.layout_selection_home);
        final RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        ImageButton overflowBtn = (ImageButton) findViewById(R.id.action_bar_menu_button);
        overflowBtn.setOnClickListener(view -> {
            if (mFeatureConfiguration.isSlidingMenuEnabled()) {
                getSlidingMenu().toggle();
            }
        });
        initializeBaseView();
        ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(LOG_TAG);
        // When billing is enabled, the progress dialog stays up until one of the onIap setup or
        // query callbacks hides it and builds the selection view.
        if (getResources().getBoolean(R.bool.iap_enabled)) {
            showProgress(true);
            selectionHomePresenter.initializeInAppPurchase(this, this);
        } else {
            selectionHomePresenter.initializeSelectionView();
        }
        // showing the welcome popup after few millseconds
        handler.postDelayed(showWelcomePopup, WELCOME_MESSAGE_DELAY_IN_MILLS);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending post stops the welcome check from running after the activity is
        // destroyed.
        handler.removeCallbacks(showWelcomePopup);
        selectionHomePresenter.onDestroyActivity();
    }

    @Override
    public void onDownloadComplete() {
        // After a download the visible selection fragment is refreshed, and the stored card is
        // then started with action 101.
        Fragment top = getTopFragment();
        if (top instanceof SelectionFragment) {
            SelectionFragment selectionFragment = (SelectionFragment) top;
            selectionFragment.refreshFragment();
        }
        if (selectedCardItem != null) {
            processCardItemAction(selectedCardItem, 101);
        }
    }

    @Override
    public void onDownloadFailure() {
        FileLog.d(LOG_TAG, "onDownloadFailure");
    }

    @Override
    public void onIapInitializationFailed() {
        // Setup failure still builds the selection view, without any license flags from an
        // inventory query.
        complain("Problem setting up in-app billing ");
        showProgress(false);
        selectionHomePresenter.initializeSelectionView();
    }

    @Override
    public void onIapPurchaseFailed() {
        showProgress(false);
        complain(getString(R.string.error_buy_tour));
    }

    @Override
    public void onIapPurchaseSuccess(Purchase purchase) {
        showProgress(false);
        // The message stays empty when no tour's SKU matches the purchase, and the toast then
        // shows empty text.
        String tourDisplayName = "";
        for (TTour tTour : ((SmartMansionApplication) getApplication()).getSmartMansionApp().getApplicationTours()) {
            Log.d(LOG_TAG, "Purchase is with " + purchase.getSku() + " tour sku details are " + tTour.getTourSkuName());
            // TextUtils.equals returns true when both values are null.
            if (TextUtils.equals(purchase.getSku(), tTour.getTourSkuName())) {
                tTour.setLicenseAvailable(true);
                // The purchased tour is flagged as licensed and marked for download on the shared
                // tour object held by the application.
                tTour.setAutoDownloadNow(true);
                tourDisplayName = "Thank you for purchasing " + tTour.getDisplayName() + "!";
                sendInAppPurchaseEventTracking("Purchase Tour Success", tTour.getName());
            }
        }
        Toast.makeText(this, tourDisplayName, Toast.LENGTH_LONG).show();
        if (inAppPurchaseCallback != null) {
            inAppPurchaseCallback.onPurchaseFinished();
        }
    }

    @Override
    public void onIapQueryFailed() {
        complain(getString(R.string.error_buy_tour));
        showProgress(false);
        selectionHomePresenter.initializeSelectionView();
    }

    @Override
    public void onIapQuerySuccess(Inventory inventory) {
        // Every application tour gets its license flag from whether the inventory holds a purchase
        // for its SKU that passes the payload check.
        for (TTour tTour : ((SmartMansionApplication) getApplication()).getSmartMansionApp().getApplicationTours()) {
            // Check for developer payload.
            boolean devPayloadIsValid = false;
            Purchase tourPurchase = inventory.getPurchase(tTour.getTourSkuName());
            if (tourPurchase != null) {
                devPayloadIsValid = verifyDeveloperPayload(tourPurchase);
            }
            Log.d(LOG_TAG, "User is " +
                    ((tourPurchase != null && devPayloadIsValid) ? " PREMIUM " : " NOT PREMIUM ") + tTour.getName() + " User");
            tTour.setLicenseAvailable(tourPurchase != null && devPayloadIsValid);
        }
        Log.d(LOG_TAG, "Initial inventory query finished; enabling main UI.");
        showProgress(false);
        selectionHomePresenter.initializeSelectionView();
    }

    /**
     * Handle the result of the permission
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to the storage request are handled; other request codes fall through to the
        // superclass call above.
        if (requestCode == PERMISSIONS_REQUEST_RESULT) {
            if (isAllPermissionsGranted(grantResults)) {
                // On a grant the method runs again; with nothing pending it shows the download
                // dialog for the stored card.
                checkPermissionAndStartTourDownload(selectedCardItem);
            } else {
                Toast.makeText(SelectionHomeActivity.this,
                        getResources().getString(R.string.permission_denial_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void visitSelectedTour(SelectionCardItem cardItem, boolean autoPlayAudio) {
        goToTour(cardItem, autoPlayAudio);
    }

    @Override
    public void visitSelectedTour(SelectionCardItem cardItem) {

    }

    /**
     * The presenter is asked when the runnable runs, not when it is posted, so the popup reflects
     * the state after the delay.
     */
    private final Runnable showWelcomePopup = new Runnable() {
        @Override
        public void run() {
            FileLog.d(LOG_TAG, " showWelcomePopup.run()");
            if (selectionHomePresenter.shouldDisplayWelcomePopup()) {
                showWelcomePopupForFirstUse();
            }
        }
    };
}
