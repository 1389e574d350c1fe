/*
 * Runs the passcode screen. The Login button only enables once enough characters are typed. A
 * resource flag then picks one of two routes. On the first route the code goes through
 * AwsTourAuthentication, whose AuthCallback results arrive in onSuccess or onFailure, and a
 * successful reply is written to the database on a background UpdateDatabaseTask that ends in
 * onTaskSuccess. On the other route the code is posted through AsyncRequestTask, whose raw reply
 * comes back to processResponse and is stored in shared preferences by handleAuthResponse. Both
 * routes finish by posting mStartActivity to leave for tour selection or tour download.
 */
package com.belritix.smartmansions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.utils.AsyncRequestTask;
import com.belritix.smartmansions.utils.AsyncRequestTaskListener;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.zalnenor.android.authentication.api.AuthCallback;
import com.zalnenor.android.authentication.aws.AwsTourAuthentication;
import com.zalnenor.android.authentication.aws.model.AuthResponse;
import com.zalnenor.android.authentication.aws.model.Tour;
import com.zalnenor.android.authentication.aws.model.TourResponse;
import com.zalnenor.android.database.user.User;
import com.zalnenor.android.ui.tour.selection.model.TourModel;
import com.zalnenor.android.ui.tour.selection.model.UserModel;
import com.zalnenor.android.ui.tour.selection.view.SimpleGuiCallback;
import com.zalnenor.android.ui.tour.selection.view.TourSelectionActivity;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener handed to each request, to the progress dialog and to the
 * background task, so every result is handled by the methods below.
 */
public class AuthActivity extends FragmentActivity implements
        AsyncRequestTaskListener, View.OnClickListener, DialogInterface.OnCancelListener, AuthCallback,
        SimpleGuiCallback {

    public static final String TAG = "AuthView";

    /**
     * Minimum passcode length checked with >= in the text watcher. A 4-character entry enables
     * Login and a 3-character one does not.
     */
    public static final int PASSWORD_LENGTH = 4;

    @Inject
    protected DialogFactory dialogFactory;

    @Inject
    protected SharedPreferencesManager sharedPreferencesManager;

    private Button mLoginButton;
    private ScrollView scrollView;
    private EditText mPasswordEditText;
    private RelativeLayout mWelcomeLayout;
    private TextView mMessageText, mWrongPasswordText, mContactSupportButton;
    /**
     * Set to true only by startApplication. startContextActivity reads it to decide whether to
     * route through startApplication before launching.
     */
    private boolean mTimeout;
    /**
     * Both handleAuthResponse and onTaskSuccess post mStartActivity, so this flag makes
     * startContextActivity launch the next screen at most once.
     */
    private boolean mNextActivityLaunched;

    /**
     * Created with the activity on the main thread, so posted navigation runs on the main looper.
     * The same instance lets onCancel remove a pending mStartActivity.
     */
    private final Handler mActivityHandler = new Handler();

    /**
     * Posted rather than run inline, so navigation happens after the current callback has finished
     * updating the views.
     */
    private final Runnable mStartActivity = () -> {
        FileLog.d(TAG, " mStartActivity.run()");

        startContextActivity();
    };

    /**
     * Finishing right after starting the next activity means Back does not return to the passcode
     * screen.
     */
    private void goToDownloadScreen() {
        FileLog.d(TAG, "go to download screen");

        final Intent downloadIntent = new Intent(AuthActivity.this, DownloadTourActivity.class);
        startActivity(downloadIntent);

        finish();
    }

    private void goToTourSelectionScreen() {
        FileLog.d(TAG, "go to tour selection screen");

        final Intent tourSelectionIntent = new Intent(AuthActivity.this,
                TourSelectionActivity.class);
        startActivity(tourSelectionIntent);

        finish();
    }

    /**
     * Returns true only when endDate parses as yyyy-MM-dd and falls strictly after the
     * application's current date. Parsing gives midnight of that day, so if the current date
     * carries a later time of day, a tour ending on the same day compares as earlier and is
     * rejected. A result of 0 (equal instants) is also rejected.
     */
    private boolean isPasswordValid(String endDate) {
        boolean isValidPassword = false;
        // A null or empty expiry counts as invalid, so saveTourDataInDatabase leaves that tour out
        // of the configured list.
        if (TextUtils.isEmpty(endDate)) {
            FileLog.d(TAG, "Expiry Date is null from the api, validate against password to get tour download path");
            return isValidPassword;
        }
        Date currentDate = ((SmartMansionApplication) getApplication()).getCurrentDate();
        // A fixed locale keeps parsing independent of the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Date strDate = sdf.parse(endDate);
            FileLog.d(TAG, "Expiry Date for current password is " + strDate.toString());
            FileLog.d(TAG, "Current Date is " + currentDate.toString());
            FileLog.d(TAG, "Current Date is validation return " + strDate.compareTo(currentDate));
            isValidPassword = (strDate.compareTo(currentDate) > 0);
            return isValidPassword;
        } catch (ParseException e) {
            FileLog.d(TAG, "ParseException while parsing expiry date" + e);
        }
        return false;
    }

    /**
     * Method to check auth/redeem password response.
     * It should contain code/status = 200 and data array with first item present.
     *
     * @param jsonObject auth/redeem password api response.
     * @return boolean value true if response contains 200 as status and a data item.
     * @throws JSONException this exception will be thrown if the response fields can't be read.
     */

    private boolean isSuccessResponse(JSONObject jsonObject) throws JSONException {
        FileLog.d(TAG, "isSuccessResponse for " + jsonObject);
        if (jsonObject != null) {
            // getInt throws when status is missing or not numeric. processResponse catches that
            // and returns false.
            int message = jsonObject.getInt("status");
            if (message == 200) {
                JSONArray data = null;
                if (jsonObject.has("data")) {
                    data = jsonObject.getJSONArray("data");
                }
                if (data != null && data.length() > 0) {
                    // Saves the first data entry and posts navigation as a side effect, so a true
                    // result already means handleAuthResponse has run.
                    handleAuthResponse(data.getJSONObject(0));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scrolls so the bottom of the last child, less the bottom padding, lines up with the bottom
     * of the viewport. Example: last child bottom 1200, padding 0, scrollY 0 and height 800 give a
     * scroll of 400. The value is negative, and scrolls up, when the view is already past that
     * point.
     */
    private void onKeyboardShow() {
        int lastView = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom();
        int bottom = scrollView.getPaddingBottom();
        int maxScrollAmount = lastView - bottom - (scrollView.getScrollY() +
                scrollView.getHeight());
        scrollView.smoothScrollBy(0, maxScrollAmount);
    }

    /**
     * The listener runs on every layout pass of the given view for as long as it is attached, so
     * onKeyboardShow can fire many times while the keyboard stays open.
     */
    private void setupKeyboardListener(final View decorView) {
        decorView.getViewTreeObserver()
                .addOnGlobalLayoutListener(() -> {
                    Rect r = new Rect();
                    decorView.getWindowVisibleDisplayFrame(r);
                    int heightDiff = decorView.getRootView().getHeight() - (r.bottom - r.top);
                    // A root height that differs from the visible frame by more than 100 px is
                    // treated as the keyboard being open. Example: root 1920 and visible frame
                    // 0..1100 give a difference of 820, so the view scrolls.
                    if (Math.abs(heightDiff) > 100) {
                        //open keyboard
                        onKeyboardShow();
                    }
                });
    }

    /**
     * This is to show the welcome message for first time user.
     */
    private void showWelcomePopupForFirstUse() {
        LayoutInflater layoutInflater = LayoutInflater.from(AuthActivity.this);
        @SuppressLint("InflateParams") ViewGroup welcomePopupView = (ViewGroup) layoutInflater
                .inflate(R.layout.layout_welcome_message, null);
        TextView mWelcomeMessage = welcomePopupView.findViewById(R.id.welcome_text);
        Button buttonClose = welcomePopupView.findViewById(R.id.button_close);
        String mAppName = getResources().getString(R.string.app_name);
        String mWelcomeText = String.format(getResources().getString(R.string.welcome_message_text), mAppName);
        mWelcomeMessage.setMovementMethod(new ScrollingMovementMethod());
        mWelcomeMessage.setText(mWelcomeText);

        AlertDialog.Builder dialogView = new AlertDialog.Builder(AuthActivity.this);
        dialogView.setView(welcomePopupView);
        final AlertDialog welcomeDialog = dialogView.create();
        // Neither cancel nor an outside touch closes the popup, so the close button is the
        // intended way out.
        welcomeDialog.setCancelable(false);
        welcomeDialog.setCanceledOnTouchOutside(false);
        welcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        buttonClose.setOnClickListener(v -> {
            FileLog.d(TAG, "on close button click");
            welcomeDialog.dismiss();
        });

        // Returning true for Back consumes the key, which keeps Back from dismissing the dialog.
        welcomeDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        welcomeDialog.setOnCancelListener(dialog -> welcomeDialog.dismiss());

        // The window can be null before the dialog is shown, so it is checked before the
        // transparent background is set.
        if (welcomeDialog.getWindow() != null) {
            welcomeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext(), android.R.color.transparent)));
            welcomeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        welcomeDialog.show();
    }

    /**
     * Marks the wait as over and re-enters startContextActivity, which then takes the launch
     * branch. The recursion goes one level deep.
     */
    private void startApplication() {
        Log.d(TAG, "AuthViewstartApplication");
        mTimeout = true;
        startContextActivity();
    }

    /**
     * Reached from mStartActivity. The first call with mTimeout false goes through
     * startApplication and comes back here with mTimeout true. Any call after
     * mNextActivityLaunched is set returns at once.
     */
    protected void startContextActivity() {
        if (mNextActivityLaunched) {
            return;
        }

        Log.d(TAG, "AuthViewstartContextActivity" + " isTimeout " + mTimeout);

        if (!mTimeout) {
            Log.d(TAG, "AuthViewstartContextActivity" + " splash timeout not over");
            startApplication();
        } else {

            // Set before navigating, so a second posted mStartActivity that arrives during the
            // launch is ignored.
            mNextActivityLaunched = true;
            //check if we have to launch login screen or download screen
            //based on configuration flag.
            boolean launchTourScreen = getResources().getBoolean(R.bool.enable_aws_authentication);
            // The same flag that chose the authentication route in onClick also chooses the
            // destination, so each route lands on its matching screen.
            if (launchTourScreen) {
                goToTourSelectionScreen();
            } else {
                goToDownloadScreen();
            }
            finish();
        }
    }

    /**
     * This is to show the Contact support web page.
     */
    public void contactSupport() {
        // The support URL comes from resources and is opened by whichever app handles ACTION_VIEW
        // for it.
        FileLog.d(TAG, "AuthViewcontactSupport" + " called ");

        String support_url = getResources().getString(R.string.url_contact_support);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(support_url)));
    }

    /**
     * This method is used to authenticate the user's entered password, if password is valid
     * user is redirected to
     * "Select Tour" screen.
     */
    public void authenticateUserWithAws() {
        FileLog.d(TAG, "authenticateUserWithAws called ");
        hideSoftKeyboard(getCurrentFocus());
        Editable editable = mPasswordEditText.getText();
        String mPassword = editable.toString();
        // An empty entry does nothing and shows no progress. Otherwise the progress dialog stays
        // up until onSuccess or onFailure hides it.
        if (!TextUtils.isEmpty(mPassword)) {
            showProgress(true, R.string.message_redeem_password_in_progress);
            new AwsTourAuthentication().authenticateTour(getResources().getString(R.string.url_reedem_password_using_aws), getResources().getString(R.string.app_key_reedem_password), mPassword, this);
        }
    }

    /**
     * This method is used to authenticate the user's entered password, if password is valid
     * user is redirected to
     * "Tour downloading" screen.
     */
    public void authenticateUser() {
        FileLog.d(TAG, "authenticateUser called ");
        hideSoftKeyboard(getCurrentFocus());

        // An empty field sends nothing. The request result arrives later through the
        // AsyncRequestTaskListener callbacks.
        if (!TextUtils.isEmpty(mPasswordEditText.getText())) {
            redeemPassword(mPasswordEditText.getText().toString());
        }
    }

    /**
     * Method to hide keyboard
     *
     * @param view view on which user is working and want to hide keyboard.
     */
    public void hideSoftKeyboard(View view) {
        // getCurrentFocus can return null, and in that case nothing is hidden.
        if (view != null) {
            Activity activity = this;
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                        0);
            }
        }
    }

    /**
     * Shows or hides the dialog depending on showProgress. The activity is passed as the cancel
     * listener, so cancelling the dialog reaches onCancel.
     */
    private void showProgress(boolean showProgress, int messageId) {
        String message = getResources().getString(messageId);
        dialogFactory.showProgressDialog(message, showProgress, this, this);
    }

    /**
     * Success hides every input view and shows only the welcome layout. Failure shows the inputs
     * again with errorMessage in the wrong-password text. Each view is null-checked because
     * findViewById returns null for ids missing from the layout.
     */
    private void toggleViewVisibility(boolean isProcessSuccess, String errorMessage) {
        if (isProcessSuccess) {
            if (mLoginButton != null) {
                mLoginButton.setVisibility(View.GONE);
            }
            if (mPasswordEditText != null) {
                mPasswordEditText.setVisibility(View.GONE);
            }
            if (mWrongPasswordText != null) {
                mWrongPasswordText.setVisibility(View.GONE);
            }
            if (mContactSupportButton != null) {
                mContactSupportButton.setVisibility(View.GONE);
            }
            if (mMessageText != null) {
                mMessageText.setVisibility(View.GONE);
            }
            if (mWelcomeLayout != null) {
                mWelcomeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mWelcomeLayout != null) {
                mWelcomeLayout.setVisibility(View.GONE);
            }
            if (mLoginButton != null) {
                mLoginButton.setVisibility(View.VISIBLE);
            }
            if (mPasswordEditText != null) {
                mPasswordEditText.setVisibility(View.VISIBLE);
            }
            if (mWrongPasswordText != null) {
                mWrongPasswordText.setText(errorMessage);
                mWrongPasswordText.setVisibility(View.VISIBLE);
            }
            if (mContactSupportButton != null) {
                mContactSupportButton.setVisibility(View.VISIBLE);
            }
            if (mMessageText != null) {
                mMessageText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removing mStartActivity stops a navigation that was already posted from firing after the
     * user cancels. finish then closes the screen.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        FileLog.d(TAG, "AuthViewonCancel" + " called for progress dialog");
        dialog.dismiss();
        dialog.cancel();
        mActivityHandler.removeCallbacks(mStartActivity);
        finish();
    }

    /**
     * Handles clicks on the login and contact support buttons.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // Picks the authentication route. Each route calls back into different methods of this
        // activity.
        if (viewId == R.id.button_login) {
            //check if we need to use aws authentication based on the configuration flag.
            boolean useAwsAuthentication = getResources().getBoolean(R.bool.enable_aws_authentication);
            if (useAwsAuthentication) {
                authenticateUserWithAws();
            } else {
                authenticateUser();
            }
        } else if (view.getId() == R.id.contact_support_button) {
            contactSupport();
        }
    }

    /**
     * Injection runs before super.onCreate, so dialogFactory and sharedPreferencesManager are set
     * before any callback can use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((SmartMansionApplication) getApplicationContext()).applicationComponent.inject(this);
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_auth);
        mMessageText = findViewById(R.id.textview_find_passcode);
        TypefaceUtils.setTypeFace(mMessageText, Typeface.NORMAL);
        mWrongPasswordText = findViewById(R.id.wrong_password_text);
        TypefaceUtils.setTypeFace(mWrongPasswordText, Typeface.NORMAL);
        mContactSupportButton = findViewById(R.id.contact_support_button);
        TypefaceUtils.setTypeFace(mContactSupportButton, Typeface.BOLD);
        mPasswordEditText = findViewById(R.id.enter_password_edittext);
        mLoginButton = findViewById(R.id.button_login);
        mLoginButton.setOnClickListener(this);
        scrollView = findViewById(R.id.scrollView);
        mWelcomeLayout = findViewById(R.id.welcome_layout);
        TextView mWelcomeText = findViewById(R.id.welcome_text);
        TypefaceUtils.setTypeFace(mWelcomeText, Typeface.BOLD);
        if (mContactSupportButton != null) {
            mContactSupportButton.setOnClickListener(this);
        }
        // The watcher keeps Login disabled until the text reaches PASSWORD_LENGTH characters, and
        // a null sequence also disables it.
        mPasswordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    mLoginButton.setEnabled(s.toString().length() >= PASSWORD_LENGTH);
                } else {
                    mLoginButton.setEnabled(false);
                }
            }
        });

        // The layout listener is attached to the scroll view rather than the decor view, so it
        // measures keyboard overlap from the scroll view's root.
        setupKeyboardListener(scrollView);
        // The popup is shown on every creation for which the welcome text resource is non-empty.
        String mWelcomeDisplayText = getResources().getString(R.string.welcome_message_text);
        if (!TextUtils.isEmpty(mWelcomeDisplayText)) {
            showWelcomePopupForFirstUse();
        }
    }

    /**
     * Failure callback for the request route. It hides the progress dialog and shows the generic
     * failure text.
     */
    @Override
    public void onFailure(VolleyError volleyError) {
        showProgress(false, R.string.message_redeem_password_failed);
        toggleViewVisibility(false, getResources().getString(R.string.message_redeem_password_failed));
    }

    /**
     * An unknown host is replaced by the generic failure text. Any other error shows the message
     * as it arrives.
     */
    @Override
    public void onFailure(Throwable throwable, String message) {
        FileLog.d(TAG, "onFailure() " + message);

        String errorMessage = message;
        if (throwable instanceof UnknownHostException) {
            errorMessage = getResources().getString(R.string.message_redeem_password_failed);
        }
        showProgress(false, R.string.message_redeem_password_in_progress);
        toggleViewVisibility(false, errorMessage);
    }

    @Override
    protected void onPause() {
        FileLog.d(TAG, "AuthViewonPause");
        super.onPause();
    }

    @Override
    public void onPostExecute() {
        //Do nothing to post success execution of auth/redeem password api.
    }

    @Override
    public void onPreExecute() {
        showProgress(true, R.string.message_redeem_password_in_progress);
    }

    @Override
    public void onProgress(String message, String formatString) {
        //Do nothing to show progress bar.
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLog.d(TAG, "AuthViewonResume");
        ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
    }

    /**
     * Hides progress and shows the welcome layout at once. Navigation waits until
     * UpdateDatabaseTask has finished saving and calls onTaskSuccess.
     */
    @Override
    public void onSuccess(AuthResponse response) {
        FileLog.d(TAG, "onSuccess() " + response.getMessage());
        showProgress(false, R.string.message_redeem_password_in_progress);
        toggleViewVisibility(true, null);
        new UpdateDatabaseTask(this).execute(response);
    }

    /**
     * A cancelled request only hides the progress dialog and leaves the views as they were.
     */
    @Override
    public void onTaskCancelled() {
        showProgress(false, R.string.message_redeem_password_failure);
    }

    @Override
    public void onTaskFailure() {
        FileLog.d(TAG, "onTaskFailure");
    }

    /**
     * Posting rather than calling startContextActivity directly keeps navigation on the main
     * looper.
     */
    @Override
    public void onTaskSuccess() {
        FileLog.d(TAG, "onTaskSuccess");
        mActivityHandler.post(mStartActivity);
    }

    /**
     * Parses the raw reply. On success the data has already been saved and navigation posted
     * inside isSuccessResponse. A reply without a message field makes getString throw, and that
     * path returns false without changing the views.
     */
    @Override
    public boolean processResponse(String response) {
        showProgress(false, R.string.message_redeem_password_in_progress);
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean successResponse = isSuccessResponse(jsonObject);
            if (successResponse) {
                toggleViewVisibility(true, null);
                return true;
            } else {
                toggleViewVisibility(false, jsonObject.getString("message"));
                return false;
            }
        } catch (JSONException e) {
            FileLog.d(TAG, "Exception while parsing response : " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Returns false and saves nothing, because all saving happens through handleAuthResponse.
     */
    @Override
    public boolean saveResponse(JSONObject response) {
        //Do nothing to complete all saving in background operations.
        return false;
    }

    /**
     * This method is used to redeem the entered password against the tour server.
     */
    public void redeemPassword(String password) {
        // The passcode, app key and a login_flag are sent as a string map with a POST. Any
        // exception while building the request is only logged, so no progress or error is shown.
        FileLog.d(TAG, "redeemPassword called");
        try {
            Map<String, String> headerParam = new HashMap<>();
            headerParam.put("login_flag", "true");
            headerParam.put("app_key", getResources().getString(R.string.app_key_reedem_password));
            headerParam.put("password", password);
            new AsyncRequestTask(getApplicationContext(), TAG, getResources().getString(R.string.url_reedem_password), Request.Method.POST, headerParam, this).execute((Void) null);
        } catch (Exception e) {
            FileLog.d(TAG, "Exception while encryption " + e.getLocalizedMessage());
        }
    }

    /**
     * This method is use to save user authentication using shared preference
     */
    protected void updatedUserAuthentication() {
        // If the injected manager is absent, the flag is not stored, and neither is the tour data
        // in saveTourDataAfterAuthentication.
        if (sharedPreferencesManager != null) {
            sharedPreferencesManager.putBoolean("valid_password_already_entered_", true);
            sharedPreferencesManager.commit();
        }
    }

    /**
     * Runs on UpdateDatabaseTask's background thread. A null or empty response returns true
     * without saving anything. Only the first data entry is used. The user row is inserted first,
     * then each tour, and tours with a valid expiry are collected for the application's current
     * user.
     */
    private boolean saveTourDataInDatabase(AuthResponse tourAuthenticationResponse) {
        if (tourAuthenticationResponse == null
                || tourAuthenticationResponse.getData() == null
                || tourAuthenticationResponse.getData().size() < 1) {
            FileLog.d(TAG, "skip saveTourDataInDatabase as response is null");
            return true;
        }

        // Both models are built on the application context, which stays valid after the activity
        // finishes.
        TourModel aTour = new TourModel(getApplication());
        UserModel aUser = new UserModel(getApplication());

        TourResponse tourResponse = tourAuthenticationResponse.getData().get(0);
        if (tourResponse == null) {
            return false;
        }

        User user = new User(tourResponse.getId(), tourResponse.getPassword(), tourResponse.getUser_name(), tourResponse.getPassword_redeem_count(), tourResponse.getPdf_link(), tourResponse.getDistance(), tourResponse.getApp_key());

        aUser.insert(user);

        List<Tour> tourList = tourResponse.getTour_list();
        List<TRide> configuredTourList = new ArrayList<>();

        // Tours are numbered from 1 in list order. Example: three tours get the ids 1, 2 and 3.
        if (tourList.size() >= 1) {
            int index = 1;
            for (Tour tour : tourList) {
                com.zalnenor.android.database.tour.Tour dbTour = new com.zalnenor.android.database.tour.Tour(index, tour.getTour_name(), tour.getTour_start_date(), tour.getTour_link(), tour.getApp_start_page(), tour.getDefault_zoom_detail(), tour.getExpiry_date());

                aTour.insert(dbTour);
                index++;

                TRide ride = new TRide(dbTour.getTourName(), dbTour.getTourLink(), dbTour.getAppStartPage());
                ride.setExpiryDate(dbTour.getTourExpiryDate());
                // Every tour is inserted, but only tours whose expiry lies in the future reach the
                // configured list shown to the user.
                if (isPasswordValid(dbTour.getTourExpiryDate())) {
                    configuredTourList.add(ride);
                }
            }
        } else {
            // With an empty tour list, the tour fields on the response itself are stored as tour
            // 1.
            com.zalnenor.android.database.tour.Tour dbTour = new com.zalnenor.android.database.tour.Tour(1, tourResponse.getTour_name(), tourResponse.getTour_start_date(), tourResponse.getTour_link(), tourResponse.getApp_start_page(), tourResponse.getDefault_zoom_detail(), tourResponse.getExpiry_date());
            aTour.insert(dbTour);

            TRide ride = new TRide(dbTour.getTourName(), dbTour.getTourLink(), dbTour.getAppStartPage());
            ride.setExpiryDate(dbTour.getTourExpiryDate());
            if (isPasswordValid(dbTour.getTourExpiryDate())) {
                configuredTourList.add(ride);
            }
        }

        // The current user is built only when the application is a SmartMansionApplication. Its
        // tour map holds just the tours that passed the expiry check.
        if (getApplication() instanceof SmartMansionApplication) {
            TUser currentUserConfiguration = new TUser();
            currentUserConfiguration.setUserName(user.getUserName());
            currentUserConfiguration.setPassCode(user.getUserPassword());
            currentUserConfiguration.setHotelPDFUrl(user.getUserPdfLink());
            currentUserConfiguration.setTourDistance(user.getUserTourDistance());
            currentUserConfiguration.setTourMap(configuredTourList);

            ((SmartMansionApplication) getApplication()).setCurrentUser(currentUserConfiguration);
        }

        // The caller's onPostExecute ignores this result, so onTaskSuccess is called either way.
        return true;
    }

    /**
     * This method is use to update user model
     * and populate application's model for tour list.
     *
     * @param authResult authentication api response in JSONObject
     */
    protected void updateTourDataAfterAuthentication(JSONObject authResult) throws JSONException {
        // Builds a TUser from the JSON entry and sets it on the application, then saves the raw
        // JSON. A JSONException from the TUser constructor skips the save.
        FileLog.d(TAG, "populate tour data obtained for valid password is " + authResult);

        //update user data coming from api
        SmartMansionApplication application = ((SmartMansionApplication) getApplication());
        application.getSmartMansionApp().setUser(new TUser(authResult));

        //save tour related data
        saveTourDataAfterAuthentication(authResult);
    }

    /**
     * This method is use to save tour data using shared preference
     * by converting data into json/string.
     */
    private void saveTourDataAfterAuthentication(JSONObject jsonObject) {
        // The whole data entry is stored as a string under tour_data, with no per-field
        // processing.
        FileLog.d(TAG, "Tour download path obtained for valid password is " + jsonObject);
        if (sharedPreferencesManager != null) {
            sharedPreferencesManager.putString("tour_data", jsonObject.toString());
            sharedPreferencesManager.commit();
        }
    }

    /**
     * This method is use to handle auth/redeem password response.
     *
     * @param jsonObject data array first object response in JSONObject.
     */
    protected void handleAuthResponse(JSONObject jsonObject) {
        // The flag is saved before the tour data, so it is stored even if
        // updateTourDataAfterAuthentication throws.
        updatedUserAuthentication();
        try {
            updateTourDataAfterAuthentication(jsonObject);
        } catch (JSONException e) {
            FileLog.d(TAG, "JSONException while handleAuthResponse");
        }
        // Navigation is posted even when the tour data failed to parse.
        mActivityHandler.post(mStartActivity);
    }

    /**
     * The background save for the first route. Its inner-class reference keeps the activity
     * reachable until the task completes.
     */
    class UpdateDatabaseTask extends AsyncTask<AuthResponse, Integer, Boolean> {
        /**
         * The callback receives onTaskSuccess after the save. The activity passes itself as this
         * callback.
         */
        SimpleGuiCallback simpleGuiCallback;

        UpdateDatabaseTask(SimpleGuiCallback callback) {
            simpleGuiCallback = callback;
        }

        @Override
        protected Boolean doInBackground(AuthResponse... responses) {
            //save tour response data to database
            if (responses != null && responses.length >= 1) {
                // Only the first response is used. An empty or null varargs array returns false.
                return saveTourDataInDatabase(responses[0]);
            }

            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Reports success whatever aBoolean is, so navigation follows every completed save.
            if (simpleGuiCallback != null) {
                simpleGuiCallback.onTaskSuccess();
            }
        }
    }
}
