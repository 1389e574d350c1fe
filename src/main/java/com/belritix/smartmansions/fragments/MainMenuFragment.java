/*
 * Builds and drives the app's sliding side menu as a list fragment, turning each row tap into a
 * screen, web page, dialog or system intent. The adapter is rebuilt from scratch by
 * updateAndRefreshSideMenu, with each row keyed by its string resource id; isMenuItemVisible is
 * the callback through which feature flags hide rows. onListItemClick dispatches on that id: most
 * actions first close the menu through toggleMenu or toggleMenuView, and the latter may also
 * finish the host activity so the user lands on the configured home screen. Injected collaborators
 * arrive in onAttach, before onCreate uses them to build AppRating. Logout, sign-out and rating
 * flows go through confirmation dialogs, and sharing first asks for storage permission.
 */
package com.belritix.smartmansions.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.BaseActivity;
import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.FloorMapActivity;
import com.belritix.smartmansions.HomeActivity;
import com.belritix.smartmansions.InformationActivity;
import com.belritix.smartmansions.MansionSelectionActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.RatingDialogs;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.TranscriptPopupActivity;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.instrumentation.IConstants;
import com.belritix.smartmansions.rating.AppRating;
import com.belritix.smartmansions.tools.MainMenuListAdapter;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.NetworkUtils;
import com.belritix.smartmansions.utils.ShareUtils;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.zalnenor.android.ui.selection.view.SelectionHomeActivity;
import com.zalnenor.android.ui.tour.selection.model.TourModel;
import com.zalnenor.android.ui.tour.selection.model.UserModel;
import com.zalnenor.android.ui.tour.selection.view.TourSelectionActivity;
import com.priretra.smartmansions.registration.api.RegistrationApi;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import javax.inject.Inject;

/**
 * Implements the adapter's item callback so rows can ask for visibility, and the dialog click
 * listener used only by the logout confirmation popup.
 */
public class MainMenuFragment extends ListFragment implements IConstants, MainMenuListAdapter.SlidingMenuItemInterface, DialogInterface.OnClickListener {
    /**
     * Prefix for the browser store page; a package name is appended to form the full address.
     */
    static final String WEB_STORE_PREAMBLE = "https://play.google.com/store/apps/details?id=";
    /**
     * Prefix for the on-device store app link; launchPlayStoreApp tries this first and falls back
     * to the web prefix when no handler is found.
     */
    static final String DEVICE_STORE_PREAMBLE = "market://details?id=";

    public static final String TAG = "MainMenuView";
    /**
     * Only read when a row reports id -1; the menu that is actually toggled elsewhere comes from
     * the host BaseActivity.
     */
    protected SlidingMenu mSlidingMenu;
    /**
     * Replaced with a new instance on every updateAndRefreshSideMenu call, so the rows always
     * reflect current registration state.
     */
    private MainMenuListAdapter mainMenuListAdapter;
    /**
     * Host activity captured in both onAttach and onCreate; most navigation helpers dereference it
     * without a null check.
     */
    private Activity mActivity;
    private ShareUtils mShareUtils;

    @Inject
    protected RegistrationApi registration;
    @Inject
    protected SharedPreferencesManager sharedPreferencesManager;
    @Inject
    protected FeatureConfiguration featureSet;
    @Inject
    protected AssetManagerUtil assetManagerUtil;

    /**
     * Request code that ties requestPermissions in checkPermissionAndGoToShare to the branch in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_FOR_SHARE = 105;

    ImageView mMenuBottomImage;
    /**
     * Created in onCreate with the injected preferences manager and used by the rating dialog's
     * rate callback.
     */
    AppRating appRating;

    // Main Menu actions
    public static final int MENU_ORDER_MENU_ONE = 0;
    /**
     * The seven MENU_ORDER_MENU_* values, 0 to 6, are only keys into goToMenuAction's URL switch,
     * not list positions.
     */
    public static final int MENU_ORDER_MENU_TWO = 1;
    public static final int MENU_ORDER_MENU_THREE = 2;
    public static final int MENU_ORDER_MENU_FOUR = 3;
    public static final int MENU_ORDER_MENU_FIVE = 4;
    public static final int MENU_ORDER_MENU_SIX = 5;
    public static final int MENU_ORDER_MENU_SEVEN = 6;

    /**
     * Package id passed to launchPlayStore; the store page opened is for this id, not the running
     * app's own package.
     */
    static String PACKAGE_ID = "com.belritix.gpstour.supertourschinese";

    /*
     * Share Permissions
     */
    private void checkPermissionAndGoToShare() {
        // Sharing is gated on write-storage permission; when granted already it shares at once,
        // otherwise the answer arrives later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Asked through the fragment rather than the activity so the result is delivered to
            // this fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_FOR_SHARE);
        } else {
            goToShare();
        }

    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.ListFragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize ShareUtils
        mShareUtils = ShareUtils.getInstance(mActivity.getApplication());

        // Looked up on the activity rather than on the fragment view, so the image must be in the
        // hierarchy the host activity exposes.
        mMenuBottomImage = (ImageView) mActivity.findViewById(R.id.sliding_menu_bottom_image);

        // Tapping the bottom image opens the developer page only when a network connection exists;
        // otherwise the network popup is shown instead.
        mMenuBottomImage.setOnClickListener(v -> {
            if (NetworkUtils.checkNetworkConnection(mActivity.getApplicationContext())) {
                goToDeveloperWeb();
            } else {
                NetworkUtils.showNetworkPopup(mActivity);
            }
        });

        // Builds the menu once the activity exists, since createMenuAdapter needs mActivity and
        // the injected registration object.
        updateAndRefreshSideMenu();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 8888 is the request code handleRegistrationClick passes to the registration screen;
            // returning from it rebuilds the menu so the sign-in row title is read again.
            case 8888:
                updateAndRefreshSideMenu();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        // Injection happens here, before super.onAttach and before onCreate, so
        // sharedPreferencesManager is set when AppRating is constructed.
        mActivity = getActivity();

        if (mActivity != null) {
            ((SmartMansionApplication) mActivity.getApplication()).applicationComponent.inject(this);
        }
        super.onAttach(context);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the logout popup registers this listener; the sign-out popup uses its own lambdas.
        FileLog.d(TAG, "onClick called for dialog for button " + which);
        switch (which) {
            // Confirming logout wipes local user data and restarts at the auth screen via
            // doLogout.
            case DialogInterface.BUTTON_POSITIVE:
                FileLog.d(TAG, "onClick positive dialog button do logout");
                doLogout();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                FileLog.d(TAG, "onClick negative dialog button cancel logout remain on the same screen");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Depends on onAttach having already injected sharedPreferencesManager.
        appRating = new AppRating(mActivity, sharedPreferencesManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not taken from the container.
        return inflater.inflate(R.layout.sliding_menu_fragment, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped so the fragment holds no menu reference past destruction.
        mSlidingMenu = null;
    }


    @Override
    public boolean isMenuItemEnabled(int resId) {
        //all the items enabled if selected will do option selected action
        return true;
    }

    @Override
    public boolean isMenuItemVisible(int resId) {
        // Rows report hidden when the fragment is detached and has no activity, avoiding
        // featureSet lookups with no host.
        if (!isAdded() && (mActivity == null)) {
            return false;
        }

        // Each known row id maps to one feature flag; for example a row keyed by
        // R.string.menu_btn_share is visible only if isShareMenuEnabled returns true.
        if (resId == R.string.menu_btn_tour) {
            return featureSet.isTourMenuEnabled();
        } else if (resId == R.string.menu_btn_call) {
            return featureSet.isCallMenuEnabled();
        } else if (resId == R.string.menu_btn_logout) {
            return featureSet.isLogoutMenuEnabled();
        } else if (resId == R.string.menu_btn_office) {
            return featureSet.isOfficeMenuEnabled();
        } else if (resId == R.string.menu_btn_chat) {
            return featureSet.isChatMenuEnabled();
        } else if (resId == R.string.menu_btn_explore) {
            return featureSet.isExploreMenuEnabled();
        } else if (resId == R.string.menu_btn_events) {
            return featureSet.isEventsMenuEnabled();
        } else if (resId == R.string.menu_btn_share) {
            return featureSet.isShareMenuEnabled();
        } else if (resId == R.string.menu_btn_feedback) {
            return featureSet.isFeedbackMenuEnabled();
        } else if (resId == R.string.menu_btn_join_support) {
            return featureSet.isJoinAndSupportMenuEnabled();
        } else if (resId == R.string.menu_btn_about_us) {
            return featureSet.isAboutUsMenuEnabled();
        } else if (resId == R.string.menu_btn_download) {
            return featureSet.isDownloadMenuEnabled();
        } else if (resId == R.string.menu_btn_getting_here) {
            return featureSet.isGettingHereMenuEnabled();
        } else if (resId == R.string.menu_btn_map) {
            return featureSet.isMapMenuEnabled();
        } else if (resId == R.string.menu_btn_city_guide) {
            return featureSet.isCityGuideMenuEnabled();
        } else if (resId == R.string.menu_btn_extra_info) {
            return featureSet.isExtraInfoMenuEnabled();
        } else if (resId == R.string.menu_btn_decide_tour) {
            return featureSet.isDecideTourMenuEnabled();
        } else if (resId == R.string.menu_btn_restaurants) {
            return featureSet.isRestaurantsMenuEnabled();
        } else if (resId == R.string.menu_btn_resources_for_disabled) {
            return featureSet.isDisabledResourcesMenuEnabled();
        } else if (resId == R.string.menu_btn_resources_for_seniors) {
            return featureSet.isSeniorResourcesMenuEnabled();
        } else if (resId == R.string.menu_btn_rate_us) {
            return featureSet.isRateUsMenuEnabled();
        } else if (resId == R.string.menu_btn_boston_tours) {
            return featureSet.isTourReferenceMenuEnabled();
        } else if (resId == R.string.menu_btn_sign_in) {
            return true;
        }
        // Ids not listed above default to visible.
        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (mActivity != null) {
            // Row ids are the string resource ids given to the adapter in createMenuAdapter, so
            // each branch below matches one row.
            long itemId = getListAdapter().getItemId(position);
            // An id of -1 carries no action and only closes the menu back to the content.
            if (itemId == -1) {
                if (mSlidingMenu != null) {
                    mSlidingMenu.showContent();
                }
            } else if (itemId == R.string.menu_btn_tour) {
                // onHomeMenuClick toggles the menu itself, so no toggle call precedes it here.
                onHomeMenuClick();
            } else if (itemId == R.string.menu_btn_explore) {
                // toggleMenuView closes the menu and may finish the current activity before the
                // new screen starts.
                toggleMenuView();
                goToLearn();
            } else if (itemId == R.string.menu_btn_about_us) {
                toggleMenuView();
                goToAboutUs();
            } else if (itemId == R.string.menu_btn_events) {
                toggleMenuView();
                goToEvents();
            } else if (itemId == R.string.menu_btn_feedback) {
                // The menu is closed before the network check so a popup or email chooser is not
                // shown over an open menu.
                toggleMenu(); // This should be called first

                if (NetworkUtils.checkNetworkConnection(mActivity.getApplicationContext())) {
                    goToAppFeedback();
                } else {
                    NetworkUtils.showNetworkPopup(mActivity);
                }
            } else if (itemId == R.string.menu_btn_join_support) {
                toggleMenuView();
                if (NetworkUtils.checkNetworkConnection(mActivity.getApplicationContext())) {
                    // The join-and-support row opens its URL in a browser, not the local
                    // InformationActivity page.
                    goToWebsite(getResources().getString(R.string.url_join_and_support));
                } else {
                    NetworkUtils.showNetworkPopup(mActivity);
                }
            } else if (itemId == R.string.menu_btn_share) {
                // This should be called first
                toggleMenu();
                if (NetworkUtils.checkNetworkConnection(mActivity.getApplicationContext())) {
                    checkPermissionAndGoToShare();
                } else {
                    NetworkUtils.showNetworkPopup(mActivity);
                }
            } else if (itemId == R.string.menu_btn_download) {
                toggleMenuView();
                goToManageMyDownloads();
            } else if (itemId == R.string.menu_btn_chat) {
                toggleMenu(); // This should be called first
                // Passing true opens the chat URL in a browser rather than in InformationActivity.
                goToChatWindow(true);
            } else if (itemId == R.string.menu_btn_call) {
                toggleMenu(); // This should be called first
                onCallMenuClick();
            } else if (itemId == R.string.menu_btn_office) {
                toggleMenu(); // This should be called first
                goToEagleRiderOfficesWeb();
            } else if (itemId == R.string.menu_btn_logout) {
                toggleMenu(); // This should be called first
                // Logout only proceeds after the user confirms; see onClick.
                showLogoutWarningPopup();
            } else if (itemId == R.string.menu_btn_getting_here) {
                toggleMenuView();
                // Index 0 selects the first entry of the directions array.
                goToDirections(0);
            } else if (itemId == R.string.menu_btn_map) {
                toggleMenuView();
                // Each of these rows has its own main_menu_*_web_url, whatever its list position.
                goToMenuAction(MENU_ORDER_MENU_ONE);
            } else if (itemId == R.string.menu_btn_city_guide) {
                toggleMenuView();
                goToMenuAction(MENU_ORDER_MENU_TWO);
            } else if (itemId == R.string.menu_btn_extra_info) {
                toggleMenuView();
                goToMenuAction(MENU_ORDER_MENU_THREE);
            } else if (itemId == R.string.menu_btn_decide_tour) {
                toggleMenuView();
                goToMenuAction(MENU_ORDER_MENU_FOUR);
            } else if (itemId == R.string.menu_btn_restaurants) {
                toggleMenuView();
                goToMenuAction(MENU_ORDER_MENU_FIVE);
            } else if (itemId == R.string.menu_btn_resources_for_disabled) {
                toggleMenuView();
                goToMenuAction(MENU_ORDER_MENU_SIX);
            } else if (itemId == R.string.menu_btn_resources_for_seniors) {
                toggleMenuView();
                goToMenuAction(MENU_ORDER_MENU_SEVEN);
            } else if (itemId == R.string.menu_btn_rate_us) {
                toggleMenu(); // This should be called first
                showAppRatingDialog();
            } else if (itemId == R.string.menu_btn_boston_tours) {
                // This row neither closes the menu nor finishes the activity before opening its
                // link.
                goToMenuLink(getResources().getString(R.string.main_menu_boston_tour_web_url));
            } else if (itemId == R.string.menu_btn_sign_in) {
                // Also left without a menu toggle; the branch chosen depends on whether
                // registration still needs to be shown.
                handleRegistrationClick();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_FOR_SHARE) {
            // An empty grantResults array, as when the request is interrupted, falls to the denial
            // toast like a refusal.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goToShare();
            } else {
                Toast.makeText(mActivity, getResources()
                        .getString(R.string.share_permission_denial_message), Toast.LENGTH_LONG ).show();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout mainMenuParent = (RelativeLayout) view.findViewById(R.id.sliding_menu);

        // Lets the menu layout extend beneath the navigation bar area.
        mainMenuParent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    final void goToAppFeedback() {
        FileLog.d(TAG, "goToAppFeedback");
        // Tracked before the intent is built, so a click is recorded even if no email client is
        // found.
        sendClickEventTracking("AppFeedback", TAG);

        // sendEmail may return null, in which case nothing is launched.
        Intent compose = mShareUtils.sendEmail(getResources().getString(R.string.app_feedback_mail_to),
                getResources().getString(R.string.app_feedback_email_text),
                getResources().getString(R.string.app_feedback_subject_text));
        if (compose != null) {
            try {
                // Wrapped in a chooser so the user picks the mail app; a missing handler ends in a
                // short toast.
                startActivity(Intent.createChooser(compose, getResources()
                        .getString(R.string.app_feedback_title_text)));
                FileLog.i("Finished sending email...", "");
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(mActivity, "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void launchPlayStoreWeb(String packageName) {

        // Any exception from starting the browser intent is caught and discarded, so the caller
        // sees nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_STORE_PREAMBLE + packageName));
            // NEW_TASK lets the store page open in its own task, apart from this app's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {

        }

    }

    /**
     * Returns false only when starting the store-app intent throws, which is the signal for
     * launchPlayStore to try the web page.
     */
    private boolean launchPlayStoreApp(String packageName) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DEVICE_STORE_PREAMBLE + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);

        } catch (Exception e) {
            return false;
        }
        return true;

    }

    public void launchPlayStore() {
        // Tries the store app first and falls back to the web page only if that launch failed.
        if (!launchPlayStoreApp(PACKAGE_ID)) {
            launchPlayStoreWeb(PACKAGE_ID);
        }
    }

    public void launchApplicationByPackageName(String packageName) {

        // A null launch intent means the package is not installed, so its store page is opened
        // instead.
        Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (null == intent) {
            if (!launchPlayStoreApp(packageName))
                launchPlayStoreWeb(packageName);
        } else {
            // An installed app is started in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        }

    }

    private void doLogout() {
        FileLog.d(TAG, "do logout");
        // With AWS authentication on, the stored user and tour records are deleted; otherwise the
        // password flag and preferences are cleared instead.
        if (getResources().getBoolean(R.bool.enable_aws_authentication) && (mActivity != null)) {
            new UserModel(mActivity.getApplication()).deleteUsers();
            new TourModel(mActivity.getApplication()).deleteAllTours();
        } else {
            clearUserAuthentication();
        }
        // Delete unzipped content as well
        assetManagerUtil.deleteFile(SmartMansion.getContentStoragePath());
        // The auth screen is started before finishing, so the app still has a screen after the
        // task's activities close.
        goToAuthScreen();

        // finishAffinity exists on Activity from API 16; older devices go through the compat
        // helper.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mActivity.finishAffinity();
        } else {
            ActivityCompat.finishAffinity(mActivity);
        }
    }

    /**
     * Finish the Activity if needed for current feature configuration settings
     */
    private void finishActivityIfNeeded() {
        // Without a feature set the home screen is HomeActivity; otherwise the new-home-screen
        // flag is checked first, then the download-screen flag, and when neither is on nothing is
        // finished.
        if (featureSet != null) {
            if (getResources().getBoolean(R.bool.enable_new_home_screen)) {
                // Finishing any other screen returns the user toward MansionSelectionActivity;
                // that screen itself stays open.
                if (!(mActivity instanceof MansionSelectionActivity)) {
                    mActivity.finish();
                }
            } else if (featureSet.isLandsOnDownloadScreenEnabled()) {
                if (!(mActivity instanceof DownloadToursPopupActivity)) {
                    mActivity.finish();
                }
            }
        } else {
            if (!(mActivity instanceof HomeActivity)) {
                mActivity.finish();
            }
        }

    }

    /**
     * This method starts Auth screen activity
     */
    private void goToAuthScreen() {
        FileLog.d(TAG, "goToAuthScreen ");
        // launch the auth activity
        startActivity(new Intent(mActivity, AuthActivity.class));
    }

    /*
     * goToManageMyDownloads
     */
    private void goToManageMyDownloads() {
        FileLog.d(TAG, "goToManageMyDownloads ");
        sendClickEventTracking("Download Tours", TAG);
        // Opens the downloads popup as its own screen, launched from the host activity.
        DownloadToursPopupActivity.launchPopup(mActivity);

    }

    private void goToDirections(int position) {
        FileLog.d(TAG, "goToDirections for mansion at " + position);
        String location = null;
        // The position indexes the directions array; getting-here always asks for position 0.
        String[] directionLocationList = getResources().getStringArray(R.array.mansions_direction_list);
        // An out-of-range position leaves location null and nothing is launched, so an empty array
        // opens no map.
        if (position < directionLocationList.length) {
            location = directionLocationList[position];
        }

        if (location != null) {
            FileLog.d(TAG, "goToDirections for mansion with location " + location);
            // The location string is appended unencoded as the destination address for the maps
            // URL.
            Uri locationToNavigate = Uri.parse("https://maps.google.com/maps?daddr=" + location);
            Intent compose = new Intent(Intent.ACTION_VIEW, locationToNavigate);

            try {
                startActivity(Intent.createChooser(compose, getResources()
                        .getString(R.string.direction_tittle_text)));
                FileLog.i(TAG, "Finished with direction...");
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(mActivity, "There is no client installed for direction feature ", Toast.LENGTH_SHORT).show();
                // if the package isn't installed try this on broswer
                startActivity(compose);
            }
        }
    }


    /**
     * This method handles registration screen.
     */
    private void handleRegistrationClick() {
        // Not yet registered opens the registration screen; otherwise the tap offers sign-out.
        if (registration.shouldDisplayRegistrationScreen()) {
            // 8888 must match the code in onActivityResult so the menu refreshes afterwards.
            registration.displayRegistrationScreen(mActivity, 8888);
        } else {
            Log.d(TAG, "handleRegistrationClick display sign out popup");
            // display signOut popup
            showSignOutWarningPopup();
        }
    }

    /**
     * Method to go to selected menu action.
     *
     * @param menuOrder menu order
     */
    private void goToMenuAction(int menuOrder) {
        FileLog.d(TAG, "goToMenuAction for menuOrder" + menuOrder);
        String web_url = null;
        // menuOrder is one of the MENU_ORDER_MENU_* values, 0 to 6, which map to the seven
        // main_menu_*_web_url strings; any other value leaves web_url null.
        switch (menuOrder) {
            case MENU_ORDER_MENU_ONE:
                web_url = getResources().getString(R.string.main_menu_one_web_url);
                break;
            case MENU_ORDER_MENU_TWO:
                web_url = getResources().getString(R.string.main_menu_two_web_url);
                break;
            case MENU_ORDER_MENU_THREE:
                web_url = getResources().getString(R.string.main_menu_three_web_url);
                break;
            case MENU_ORDER_MENU_FOUR:
                web_url = getResources().getString(R.string.main_menu_four_web_url);
                break;
            case MENU_ORDER_MENU_FIVE:
                web_url = getResources().getString(R.string.main_menu_five_web_url);
                break;
            case MENU_ORDER_MENU_SIX:
                web_url = getResources().getString(R.string.main_menu_six_web_url);
                break;
            case MENU_ORDER_MENU_SEVEN:
                web_url = getResources().getString(R.string.main_menu_seven_web_url);
                break;
            default:
                break;
        }
        // Empty or missing URLs are skipped; for example order 2 reads main_menu_three_web_url,
        // and an empty string there means no browser opens.
        if (!TextUtils.isEmpty(web_url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web_url)));
        }
    }

    void createMenuAdapter() {
        //to create an sliding menu icon and string
        mainMenuListAdapter = new MainMenuListAdapter(LayoutInflater.from(mActivity.getApplicationContext()));
        // The sign-in row is added first, and only when registration feature 3 is enabled, making
        // it the top row.
        if (registration.isRegistrationFeatureEnabled(3)) {
            String userName = registration.getRegisteredUserName();
            // sets SignIn or username in the menu item title
            String menuItemTitle = TextUtils.isEmpty(userName) ? getString(R.string.menu_btn_sign_in) : userName;
            mainMenuListAdapter.add(R.string.menu_btn_sign_in, menuItemTitle, R.drawable.icon_sign_in, this);
        }
        // Rows appear in the order added; each is keyed by its string id and passes this fragment
        // as the item callback for visibility and enabled checks.
        mainMenuListAdapter.add(R.string.menu_btn_tour, getString(R.string.menu_btn_tour), R.drawable.icon_guided_tours, this);
        mainMenuListAdapter.add(R.string.menu_btn_join_support, getString(R.string.menu_btn_join_support), R.drawable.icon_join_support, this);
        mainMenuListAdapter.add(R.string.menu_btn_chat, getString(R.string.menu_btn_chat), R.drawable.icon_chat, this);
        mainMenuListAdapter.add(R.string.menu_btn_call, getString(R.string.menu_btn_call), R.drawable.icon_call, this);
        mainMenuListAdapter.add(R.string.menu_btn_city_guide, getString(R.string.menu_btn_city_guide), R.drawable.menu_four, this);
        mainMenuListAdapter.add(R.string.menu_btn_rate_us, getString(R.string.menu_btn_rate_us), R.drawable.menu_two, this);
        mainMenuListAdapter.add(R.string.menu_btn_share, getString(R.string.menu_btn_share), R.drawable.icon_share, this);
        mainMenuListAdapter.add(R.string.menu_btn_map, getString(R.string.menu_btn_map), R.drawable.menu_one, this);
        mainMenuListAdapter.add(R.string.menu_btn_extra_info, getString(R.string.menu_btn_extra_info), R.drawable.menu_three, this);
        mainMenuListAdapter.add(R.string.menu_btn_decide_tour, getString(R.string.menu_btn_decide_tour), R.drawable.menu_four, this);
        mainMenuListAdapter.add(R.string.menu_btn_restaurants, getString(R.string.menu_btn_restaurants), R.drawable.menu_five, this);
        mainMenuListAdapter.add(R.string.menu_btn_resources_for_disabled, getString(R.string.menu_btn_resources_for_disabled), R.drawable.menu_six, this);
        mainMenuListAdapter.add(R.string.menu_btn_download, getString(R.string.menu_btn_download), R.drawable.icon_manage_download, this);
        mainMenuListAdapter.add(R.string.menu_btn_boston_tours, getString(R.string.menu_btn_boston_tours), R.drawable.menu_walking_tour, this);
        mainMenuListAdapter.add(R.string.menu_btn_office, getString(R.string.menu_btn_office), R.drawable.icon_office, this);
        mainMenuListAdapter.add(R.string.menu_btn_explore, getString(R.string.menu_btn_explore), R.drawable.icon_explore, this);
        mainMenuListAdapter.add(R.string.menu_btn_events, getString(R.string.menu_btn_events), R.drawable.icon_events, this);
        mainMenuListAdapter.add(R.string.menu_btn_feedback, getString(R.string.menu_btn_feedback), R.drawable.icon_app_feedback, this);
        mainMenuListAdapter.add(R.string.menu_btn_about_us, getString(R.string.menu_btn_about_us), R.drawable.icon_about_us, this);
        mainMenuListAdapter.add(R.string.menu_btn_getting_here, getString(R.string.menu_btn_getting_here), R.drawable.icon_getting_here, this);
        mainMenuListAdapter.add(R.string.menu_btn_logout, getString(R.string.menu_btn_logout), R.drawable.icon_logout, this);
    }

    /**
     * Clear Authentication information
     */
    protected void clearUserAuthentication() {
        // this section to clear the saved password
        FileLog.d(TAG, "delete tour data obtained for valid password is ");
        // The whole block is skipped when injection never set the preferences manager.
        if (sharedPreferencesManager != null) {
            // Resets the flag recording that a valid password was entered, then clears the
            // in-memory user and stored tour data.
            sharedPreferencesManager.putBoolean("valid_password_already_entered_", false);
            // delete the stored tour data
            ((SmartMansionApplication)mActivity.getApplication()).getSmartMansionApp().getUser().clearUser();
            sharedPreferencesManager.putString("tour_data", null);
            sharedPreferencesManager.clear();
            sharedPreferencesManager.commit();
        }
    }

    /**
     * To go to Developer mobile web page
     */
    private void goToDeveloperWeb() {
        // Opens the developer page in a browser; the caller checks connectivity first.
        String web_url = getResources().getString(R.string.main_menu_developer_web_url);
        FileLog.d(TAG, "goToDeveloperWeb -" + web_url);
        sendClickEventTracking("Visit ActionShow Website", TAG);

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web_url)));
    }

    /**
     *
     *To go to Eagle website
     */
    private void goToEagleRiderOfficesWeb() {
        // Opens the configured offices URL in a browser without tracking or a connectivity check.
        String web_url = getResources().getString(R.string.url_menu_eagle_rider_offices);
        FileLog.d(TAG, "goToEagleRiderOfficesWeb -" + web_url);

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web_url)));
    }

    private void goToAboutUs() {
        FileLog.d(TAG, "goToAboutUs");
        sendClickEventTracking("About Us", TAG);
        // InformationActivity picks the local page to show from the DisplayInfo extra.
        Intent intent = new Intent(mActivity, InformationActivity.class);
        intent.putExtra("DisplayInfo", "ElmsAboutUs.html");
        startActivity(intent);
    }

    private void goToEvents() {
        FileLog.d(TAG, "goToEvents");
        sendClickEventTracking("Events", TAG);
        Intent intent = new Intent(mActivity, InformationActivity.class);
        intent.putExtra("DisplayInfo", "ElmsEvents.html");
        startActivity(intent);
    }

    private void goToJointAndSupport() {
        FileLog.d(TAG, "goToJointAndSupport");
        sendClickEventTracking("Joint and Support", TAG);
        Intent intent = new Intent(mActivity, InformationActivity.class);
        intent.putExtra("DisplayInfo", "ElmsSupport.html");
        startActivity(intent);
    }

    private void goToLearn() {
        FileLog.d(TAG, "goToLearn");
        sendClickEventTracking("Explore", TAG);
        Intent intent = new Intent(mActivity, InformationActivity.class);
        intent.putExtra("DisplayInfo", "ElmsLearn.html");
        startActivity(intent);
    }

    /**
     * To go to selected Tour start screen
     */
    private void onHomeMenuClick() {
        // The menu is closed first, then the first matching branch below decides how the user gets
        // home.
        toggleMenu();

        // Tour-related screens handle home through their own onMenuHomePressed, ahead of any
        // feature flag.
        if (mActivity instanceof TranscriptPopupActivity) {
            TranscriptPopupActivity transcriptPopupActivity = (TranscriptPopupActivity) mActivity;
            transcriptPopupActivity.onMenuHomePressed();
        } else if (mActivity instanceof FloorMapActivity) {
            FloorMapActivity floorMapActivity = (FloorMapActivity) mActivity;
            floorMapActivity.onMenuHomePressed();
        } else if (mActivity instanceof TourMapActivity) {
            TourMapActivity tourMapActivity = (TourMapActivity) mActivity;
            tourMapActivity.onMenuHomePressed();
        } else if (mActivity instanceof TourActivity) {
            // Inside a tour, home is treated as a back press.
            mActivity.onBackPressed();

        } else if (getResources().getBoolean(R.bool.enable_aws_authentication)) {
            // Finish current activity only if it is NOT the tour selection activity itself
            if (!(mActivity instanceof TourSelectionActivity)) {
                mActivity.finish();
            }
        } else if (featureSet.isLandsOnDownloadScreenEnabled()) {
            // Finish current activity only of it is NOT Download activity itself
            if (!(mActivity instanceof DownloadToursPopupActivity)) {
                mActivity.finish();
            }
        } else if (getResources().getBoolean(R.bool.enable_select_mansion_screen)) {
            // Home item must go back to Select Mansion screen
            if (!(mActivity instanceof SelectionHomeActivity)) {
                mActivity.finish();
            }
        } else if (getResources().getBoolean(R.bool.enable_new_home_screen)) {
            // Home item must go back to Mansion Selection screen
            if (!(mActivity instanceof MansionSelectionActivity)) {
                mActivity.finish();
            }
        } else {
            if (!(mActivity instanceof HomeActivity)) {
                mActivity.finish();
            }
        }
    }

    /**
     * Opens the call-me web page or dials the configured number.
     */
    private void onCallMenuClick() {
        // A resource flag chooses between a local call-me page and the phone dialer.
        if (getResources().getBoolean(R.bool.open_html_page_for_call_me_menu)) {
            goToCallMeWebPage();
        } else {
            makeCallToNumber(getResources().getString(R.string.mobile_call_to));
        }
    }

    /**
     * To make a call to number from the phone dialling
     *
     * @param sNumber
     */
    private void makeCallToNumber(String sNumber) {
        // ACTION_DIAL only fills in the number in the dialer; the user places the call, so no call
        // permission is needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + sNumber));
        mActivity.startActivity(callIntent);
    }

    private void goToCallMeWebPage() {
        FileLog.d(TAG, "goToCallMeWebPage");
        Intent intent = new Intent(mActivity, InformationActivity.class);
        // Shows the local call-me page through the same DisplayInfo extra as the other info
        // screens.
        intent.putExtra("DisplayInfo", "call_me.html");
        startActivity(intent);
    }

    private void toggleMenuView() {
        // Closes the menu, then finishes the activity if it is not the configured home screen, so
        // the next screen opens over home.
        toggleMenu();
        finishActivityIfNeeded();
    }

    private void toggleMenu() {
        // Only BaseActivity hosts expose a sliding menu; other hosts are left unchanged.
        if (mActivity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) mActivity;
            // Uses the host's current menu rather than the field of the same name.
            SlidingMenu mSlidingMenu = baseActivity.getSlidingMenu();

            mSlidingMenu.toggle();
        }
    }

    /**
     * Opens the chat web page, either in the browser or in the information screen
     */
    private void goToChatWindow(boolean openInBrowser) {
        String web_url = getResources().getString(R.string.main_menu_chat_web_url);
        FileLog.d(TAG, "goToChatWindow -" + web_url);
        // The chat URL itself is passed as the tracking hint, unlike the other calls that pass
        // TAG.
        sendClickEventTracking("Visit ActionShow Website", web_url);

        if (openInBrowser) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web_url)));
        } else {
            // The in-app path loads the URL as web content, flagged by DisplayWebInfo.
            Intent intent = new Intent(getActivity(), InformationActivity.class);
            intent.putExtra("DisplayInfo", web_url);
            intent.putExtra("DisplayWebInfo", true);
            startActivity(intent);
        }
    }

    private void goToMenuLink(String web_url) {
        // An empty or null URL does nothing.
        if (!TextUtils.isEmpty(web_url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web_url)));
        }
    }

    /**
     * To go to selected webpages using url
     *
     * @param web_url
     */
    private void goToWebsite(String web_url) {
        FileLog.d(TAG, "goToWebsite -" + web_url);
        sendClickEventTracking("Visit ActionShow Website", TAG);

        // The URL is started directly without a chooser or an empty check.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web_url)));
    }

    /**
     * To share text and other url, image etc
     */
    private void goToShare() {
        FileLog.d(TAG, "goToShare");
        sendClickEventTracking("Share", TAG);

        String application = getResources().getString(R.string.app_name);
        // The app name is formatted into the share subject and message templates.
        String sharingSubject = String.format(getResources().getString(R.string.share_subject),application);
        String sharingText = String.format(getResources().getString(R.string.share_message_text),application);
        String sharingChooserTitle = getResources().getString(R.string.share_title_text);

        // shareText may return null, in which case no chooser opens.
        Intent shareChooser = mShareUtils.shareText(sharingChooserTitle, sharingText, sharingSubject);
        if (shareChooser != null) {
            try {
                // The returned intent is wrapped in a chooser with the same title; a missing
                // handler shows a toast.
                startActivity(Intent.createChooser(shareChooser, getResources().getString(R.string.share_title_text)));
                FileLog.i(TAG, "Finished sharing file...");
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(mActivity, "There is no client installed to share ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a popup dialog to confirm user wants to sign out
     */
    protected void showSignOutWarningPopup() {
        if (mActivity != null) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.signout_warning_title)
                    .setMessage(R.string.signout_warning_message)
                    .setPositiveButton(R.string.signout_warning_positive_button, (dialog, which) -> {
                        Log.d(TAG, "signOut button clicked");
                        // Signing out and then rebuilding the menu lets the sign-in row re-read
                        // the registered name.
                        registration.signOut();
                        updateAndRefreshSideMenu();
                    })
                    .setNegativeButton(R.string.popup_cancel, (dialog, which) -> {
                        Log.d(TAG, "cancel signOut button clicked");
                        dialog.dismiss();
                    })
                    .show();
        }
    }

    /**
     * Shows a popup dialog to confirm user wants to log out
     */
    protected void showLogoutWarningPopup() {

        if (mActivity != null) {
            // Both buttons route to this fragment's onClick, which logs out only on the positive
            // button.
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.logout_warning_title)
                    .setMessage(R.string.logout_warning_message)
                    .setPositiveButton(R.string.popup_button_ok, this)
                    .setNegativeButton(R.string.popup_cancel, this)
                    .show();
        }
    }

    public void updateAndRefreshSideMenu() {
        // Order matters: the adapter is rebuilt, refreshed and only then set on the list.
        createMenuAdapter();
        mainMenuListAdapter.refresh();
        setListAdapter(mainMenuListAdapter);
    }

    protected boolean sendEventTracking(String category, String label) {

        // Assumes the application context is SmartMansionApplication and returns whatever its
        // instrumentation reports.
        return ((SmartMansionApplication) mActivity.getApplicationContext())
                .getInstrumentation().event(category, label);
    }

    /**
     * Tracks button clicks
     *
     * @param buttonName - Name of the button
     * @param buttonHint - Hint for the button
     */
    protected void sendClickEventTracking(String buttonName, String buttonHint) {

        ((SmartMansionApplication) mActivity.getApplicationContext())
                .getInstrumentation().buttonClick(buttonName, buttonHint);

    }

    /**
     * Show the rating for application for all version.
     */
    private void showAppRatingDialog() {
        // Without a host there is nowhere to show the dialog.
        if (mActivity == null) {
            return;
        }
        // Built and shown on the UI thread, since dialog fragments must be shown from it.
        mActivity.runOnUiThread(() -> {
            DialogFragment ratingDialog = RatingDialogs.createRatingDialog(mActivity, new RatingDialogs.RatingCallback() {

                @Override
                public void noThanks() {
                    //do nothing, the popup will disimiss itself
                    FileLog.d(TAG, "No Thanks button clicked , do not go to rating or feedback");
                }

                @Override
                public void provideFeedback() {
                    //go to feedback for this app
                    goToAppFeedback();
                }

                @Override
                public void rateApplication() {
                    //go to play store to rate this app
                    appRating.rateUsNow();
                }
            });

            try {
                // Only shown when the host is a FragmentActivity that is not finishing, since it
                // needs a support fragment manager.
                if ((!mActivity.isFinishing()) && (mActivity instanceof FragmentActivity)) {
                    ratingDialog.show(((FragmentActivity) mActivity).getSupportFragmentManager(), "rating_dialog");
                }

            } catch (Exception e) {
                // Any failure while showing is logged instead of propagating.
                FileLog.e(TAG, "Unable to show dialog in tripped()", e);
            }

        });
    }
}
