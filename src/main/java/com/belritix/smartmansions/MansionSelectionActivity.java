/*
 * Hosts the mansion, language and tour selection screens as fragments inside a sliding-menu
 * activity, and ties them to in-app billing. When billing is enabled, onCreate starts IapHelper
 * and shows a progress dialog. The IapCallback methods then update each tour's license and call
 * navigateToSelectionScreen, so the first screen appears only after billing setup or the inventory
 * query succeeds or fails. With billing disabled, navigation happens at once. Purchases start in
 * buyTour, called by a fragment or after a TourActivity result, and end in onIapPurchaseSuccess,
 * which flags matching tours and notifies the stored InAppPurchaseCallback.
 */
package com.belritix.smartmansions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.fragments.MansionSelectionFragment;
import com.belritix.smartmansions.fragments.TourSelectionFragment;
import com.belritix.smartmansions.inapppurchase.InAppPurchaseCallback;
import com.belritix.smartmansions.inapppurchase.InAppPurchaseHandler;
import com.belritix.smartmansions.inapppurchase.Inventory;
import com.belritix.smartmansions.inapppurchase.Purchase;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.IapCallback;
import com.belritix.smartmansions.utils.IapHelper;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Iterator;

public class MansionSelectionActivity extends BaseActivity implements InAppPurchaseHandler, IapCallback, DialogInterface.OnCancelListener {

	/**
	 * Tag for log lines, and also the screen name passed to the instrumentation visitScreen call.
	 */
	public static final String LOG_TAG = "MansionSelectionView";

	protected SharedPreferencesManager mSharedPreferencesManager = null;
    /**
     * Created in onCreate before anything calls showProgress, which relies on it.
     */
    private DialogFactory dialogFactory;
    /**
     * Created only when the iap_enabled boolean resource is true; otherwise it stays null.
     */
    private IapHelper iapHelper;

    /**
     * Set by buyTour or setInAppPurchaseCallback and called from onIapPurchaseSuccess once a tour
     * license has been granted; the same stored value is reused when a TourActivity result asks to
     * buy a tour.
     */
    InAppPurchaseCallback inAppPurchaseCallback;

    public MansionSelectionActivity() {
        super(R.string.app_name);
    }

    public MansionSelectionActivity(int titleRes) {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        FileLog.d(LOG_TAG, "onCreate");

        mSharedPreferencesManager = new SharedPreferencesManager(getApplicationContext(), SharedPreferencesManager.PREFS_FILE_NAME);

        dialogFactory = new DialogFactory();

        // The layout must be set before findViewById so that the action-bar menu button exists.
        setContentView(R.layout.mansion_selection_activity);

        ImageButton homeImg = findViewById(R.id.action_bar_menu_button);
        homeImg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // toggle opens the sliding menu when it is closed and closes it when it is open.
                getSlidingMenu().toggle();
            }
        });

        initializeBaseView();

        ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(LOG_TAG);

        // With billing enabled, navigation waits and the progress dialog stays up until
        // onIapQuerySuccess, onIapQueryFailed or onIapInitializationFailed calls
        // navigateToSelectionScreen; without billing the landing screen is shown straight away.
        if(getResources().getBoolean(R.bool.iap_enabled)) {
            iapHelper = new IapHelper(this, this);
            showProgress(true);
            iapHelper.initInAppPurchase(getResources().getString(R.string.app_public_key));
        } else {
            navigateToSelectionScreen();
        }

        // set the Behind View
        setBehindContentView(R.layout.menu_frame);
        // The menu fragment goes into the behind view, which setBehindContentView must inflate
        // first so that the menu_frame container exists.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame, new MainMenuFragment(), "mainMenuFragment")
                .commit();
        // sliding menu can be opened by touching anywhere above the content
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK for request code 103 closes this activity as well.
        if(requestCode == 103 && resultCode == RESULT_OK){
            finish();
        }
        else if((requestCode == 2001) && (resultCode == RESULT_OK) && (data != null)) {
            // Request 2001 is the TourActivity started by goToTour. When it returns RESULT_OK with
            // the buy flag set, a purchase starts for the mansion id and the tour language it sent
            // back under SelectedTour, using the callback already stored in inAppPurchaseCallback.
            boolean isTourBuyCommandFlagON = data.getBooleanExtra("extra_tour_buy_command", false);
            String mansionId = data.getStringExtra("extra_mansion_id");
            String tourLanguage = data.getStringExtra("SelectedTour");
            if(isTourBuyCommandFlagON) {
                Log.d(LOG_TAG, "Purchase tour button clicked on either Tour or Floor Map Screen, start purchase flow");
                buyTour(mansionId, tourLanguage, inAppPurchaseCallback);
            } else {
                Log.d(LOG_TAG,"Do not buy tour");
            }
        }

        // Pass on the activity result to the helper for handling
        else if (requestCode == 10001) {
            // Without a billing helper there is nothing to hand the result to, so it is dropped.
            if(iapHelper.getHelper() == null) {
                return;
            }
            // Results for request 10001 go to the billing helper first; a false return means the
            // helper did not consume them.
            if (!iapHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

	/**
	 * Registered as the progress dialog's cancel listener through showProgress, so backing out of
	 * the wait dialog closes it.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d(LOG_TAG, "onCancel called for progress dialog");
		dialog.dismiss();
		dialog.cancel();
	}

    /* Alert message showing utility */
    private void alert(String message) {
        // A neutral OK button with a null listener simply dismisses the dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton(getString(R.string.popup_button_ok), null);
        Log.d(LOG_TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Logs the message as an error, then shows it to the user through alert.
     */
    private void complain(String message) {
        Log.e(LOG_TAG, "**** Complain with : " + message);
        alert(message);
    }

    /* Go to mansions selection screen */
    public void goToMansionsScreen(){

        // fragment_type 0 marks the mansion list, and the language and tour screens use 1 and 2
        // under the same key. The replace adds no back stack entry, so Back does not return to the
        // previous fragment.
        Fragment mainFragment = new MansionSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", 0);
        mainFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mainFragment).commit();
    }

    /* Select the languages which a tour is available in */
    public void goToSelectLanguages(String mansionId, boolean isGoToHome) {

        Fragment languageSelectionFragment = TourSelectionFragment.newInstance(this);

        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", 1);
        bundle.putString("mansion_id", mansionId);
        languageSelectionFragment.setArguments(bundle);

        // When isGoToHome is true, the screen becomes the root of the container with no back stack
        // entry. When it is false, the screen is pushed under "language_fragment" so that Back
        // returns to the previous screen.
        if(isGoToHome){
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.fragment_container,languageSelectionFragment).commit();
        }
        else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container, languageSelectionFragment);
            ft.addToBackStack("language_fragment");
            ft.commit();
        }
    }

    /* Go to Select Tour screen */
    public void goToSelectTour(String mansionId, String tourLang, boolean isGoToHome) {

        // Both ids are required. A null or empty mansion id or language leaves the current screen
        // unchanged, which is what happens when navigateToSelectionScreen finds a first mansion
        // with no tours.
        if (!TextUtils.isEmpty(mansionId) && !TextUtils.isEmpty(tourLang)) {

            Fragment toursFragment = TourSelectionFragment.newInstance(this);

            Bundle bundle = new Bundle();
            bundle.putInt("fragment_type", 2);
            bundle.putString("mansion_id", mansionId);
            bundle.putString("language_id", tourLang);
            toursFragment.setArguments(bundle);

            // Follows the same back stack rule as goToSelectLanguages, under the name
            // "tour_fragment".
            if(isGoToHome) {
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().replace(R.id.fragment_container,toursFragment).commit();
            } else {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_container, toursFragment);
                ft.addToBackStack("tour_fragment");
                ft.commit();
            }
        }
    }

    /* Launch Select Tour/Map screen */
    public void goToSelectTours(String mansionId, String  tour,boolean isTourScreenLandingScreen){
        // Autoplay comes from the feature configuration rather than from the caller; the last flag
        // decides whether the tour screen is started for a result (see goToTour).
        goToTour(mansionId, tour, mFeatureConfiguration.isAutoPlayAudioEnabled(), isTourScreenLandingScreen);
    }

    /* Display in progress dialog */
    private void showProgress(boolean isShow) {
        // The same factory call both shows and hides the dialog. This activity is passed as both
        // the context and the cancel listener, so a cancel lands in onCancel.
        String message = getResources().getString(R.string.please_wait);
        dialogFactory.showProgressDialog(message, isShow, this, this);
    }

    /* Verifies the developer payload of a purchase. */
    private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        Log.d(LOG_TAG, "Verify Developer Payload .. " + payload);

        return true;
    }

    /**
     * On setup failure the user is told, and the selection screen still opens with tour licenses
     * left as they were.
     */
    @Override
    public void onIapInitializationFailed() {
        complain("Problem setting up in-app billing ");
        navigateToSelectionScreen();
    }

    @Override
    public void onIapQueryFailed() {
        complain(getString(R.string.error_buy_tour));
        navigateToSelectionScreen();
    }

    /* Update user local tour license details when purchase success */
    @Override
    public void onIapPurchaseSuccess(Purchase purchase) {
        // Every application tour whose SKU equals the purchased SKU is marked licensed and flagged
        // for immediate download. If several tours match, the toast names the last one; if none
        // match, the toast text stays empty.
        Iterator<TTour> tourIter = ((SmartMansionApplication)getApplication()).getSmartMansionApp().getApplicationTours().iterator();
        String thankYouMessageText = "";
        while (tourIter.hasNext()) {
            TTour appTour = tourIter.next();
            Log.d(LOG_TAG, "Purchase is with " + purchase.getSku() + " tour sku details are " + appTour.getTourSkuName());

            if (TextUtils.equals(purchase.getSku(), appTour.getTourSkuName())) {
                //Update the tour license for tour purchased
                appTour.setLicenseAvailable(true);

                //Set update status to download now
                appTour.setAutoDownloadNow(true);
                thankYouMessageText = "Thank you for purchasing " + appTour.getDisplayName() + "!";
                sendInAppPurchaseEventTracking("Purchase Tour Success", appTour.getName());
            }
        }

        Toast.makeText(MansionSelectionActivity.this, thankYouMessageText, Toast.LENGTH_LONG).show();

        // Called only on success; onIapPurchaseFailed shows an error without notifying the
        // callback.
        if(inAppPurchaseCallback != null) {
            inAppPurchaseCallback.onPurchaseFinished();
        }
    }

    @Override
    public void onIapPurchaseFailed() {
        complain(getString(R.string.error_buy_tour));
    }

    /* Query the tours purchase details when Iap successfully initialized */
    @Override
    public void onIapQuerySuccess(Inventory inventory) {
        // Each tour's license is recomputed from the inventory. It is true only if the inventory
        // holds a purchase for the tour's SKU and verifyDeveloperPayload accepts it; otherwise it
        // is set to false, overwriting any earlier value.
        Iterator<TTour> tourIter = ((SmartMansionApplication)getApplication()).getSmartMansionApp().getApplicationTours().iterator();
        while (tourIter.hasNext()) {
            TTour appTour = tourIter.next();
            Purchase purchase = inventory.getPurchase(appTour.getTourSkuName());
            boolean isPremium = ((purchase != null)  && verifyDeveloperPayload(purchase));
            Log.d(LOG_TAG, "User is " + ((isPremium) ? " PREMIUM " : " NOT PREMIUM ") +  appTour.getName() + " User");
            //Update the tour license for tour purchased
            appTour.setLicenseAvailable(isPremium);
        }

        Log.d(LOG_TAG, "Initial inventory query finished; enabling main UI.");
        // The dialog is hidden before navigating, which ends the wait begun in onCreate.
        showProgress(false);
        navigateToSelectionScreen();
    }

    /* Check where to land user when app is opened based on the mansion_selection_landing_screen configuration */
    public void navigateToSelectionScreen() {

        // Landing value 3 shows the mansion list, 2 shows the first mansion's language list, and 1
        // shows the first mansion's tours in its first tour's language. Any other value navigates
        // nowhere, and so do 2 and 1 when no mansions are loaded. For example, value 1 with a
        // first tour whose language is "en" calls goToSelectTour(id, "en", true).
        int landingScreen = getResources().getInteger(R.integer.mansion_selection_landing_screen);
        TMansion firstMansion = null;
        ArrayList<TMansion> mansionList = ((SmartMansionApplication) getApplicationContext()).getSmartMansionApp().getMansionArray();
        if (null != mansionList && !mansionList.isEmpty()) {
            firstMansion = mansionList.get(0);
        }

        if (3 == landingScreen) {
            goToMansionsScreen();
        } else if (2 == landingScreen) {
            if (null != firstMansion) {
                goToSelectLanguages(firstMansion.getMansionId(), true);
            }
        } else if (1 == landingScreen) {
            if (null != firstMansion) {
                String tourId = null;
                // If the first mansion has no tours, tourId stays null and goToSelectTour does
                // nothing.
                if (firstMansion.getTourLanguageList() != null && !firstMansion.getTourLanguageList().isEmpty()) {
                    TTour tourInf = firstMansion.getTourLanguageList().get(0);
                    tourId = tourInf.getLanguage();
                }
                goToSelectTour(firstMansion.getMansionId(), tourId, true);
            }
        }
    }

    /* Go to Tours selection screen */
    private void goToTour(String mansionId, String selectedTour, boolean autoPlayAudio, boolean fromActivity) {

        Intent intent = new Intent(this, TourActivity.class);

        intent.putExtra("extra_mansion_id", mansionId);
        intent.putExtra("extra_mansion_tour_name", selectedTour);
        intent.putExtra("extra_autoplay_audio", autoPlayAudio);

        // When fromActivity is true, TourType 1 is added and the result comes back as request
        // 2001, which onActivityResult checks for a buy request. Otherwise the tour screen is
        // started without a result.
        if (fromActivity) {
            intent.putExtra("TourType", 1);
            startActivityForResult(intent, 2001);
        } else {
            startActivity(intent);
        }
    }

    /* Buy the tour when user selects buy now button on Tour screen */
    @Override
    public void buyTour(String mansionId, String language, InAppPurchaseCallback callback) {
        // The tour is looked up by mansion id and language, and its SKU starts the purchase flow.
        TTour tour = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getMansionTour(mansionId, language);
        if (tour != null) {
            iapHelper.onBuyTourButtonClicked(tour.getTourSkuName());
            // The callback is stored so that onIapPurchaseSuccess can notify it later.
            this.inAppPurchaseCallback = callback;
        } else {
            // No tour matches, so there is nothing to buy and the caller is told at once that the
            // purchase is finished.
            callback.onPurchaseFinished();
        }
    }

    public void setInAppPurchaseCallback(InAppPurchaseCallback inAppPurchaseCallback) {
        this.inAppPurchaseCallback = inAppPurchaseCallback;
    }

}
