/*
 * Shows the splash screen with the app version, waits a minimum time, then sends the user to the
 * next screen once the tour content is ready. onCreate starts a background thread that sleeps for
 * SPLASH_MIN_DURATION and then posts startActivity to the main-thread handler.
 * startContextActivity keeps re-posting itself until the application reports the splash timeout,
 * then runs the permission check, which leads to copying and unzipping the tour. The
 * TourUnzipManager callbacks lead into goToMain, which may open a registration screen. Its result
 * comes back through onActivityResult, which sets skipRegistration and runs the permission and
 * tour path again.
 */
package com.belritix.smartmansions;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.app.TourUnzipManager;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.zalnenor.android.ui.selection.view.SelectionHomeActivity;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Splash Screen; initializes the tour content before moving on to the next screen
 */

public class SplashActivity extends Activity implements DialogInterface.OnCancelListener,
        TourUnzipManager.TourInitializationListener {
    /**
     * Also used as the screen name reported to the instrumentation in onResume.
     */
    public static final String TAG = "SplashView";
    /**
     * Milliseconds the background thread sleeps before the first post of startActivity.
     */
    public static final int SPLASH_MIN_DURATION = 2000;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
     * posted runnables run on the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Set once startContextActivity gets past the timeout check, so later posts return early.
     */
    private boolean nextActivityLaunched;
    /**
     * Copy of the application's isSplashTimeout flag, written by the background thread and by
     * startContextActivity, and reset in onCreate.
     */
    private boolean timeout;
    /**
     * When true, goToMain bypasses the registration screen; either result of request 9999 sets it.
     */
    private boolean skipRegistration = false;

    @Inject
    protected Context context;
    @Inject
    protected FeatureConfiguration featureConfiguration;
    @Inject
    protected SharedPreferencesManager sharedPreferences;
    @Inject
    protected DialogFactory dialogFactory;
    @Inject
    protected RegistrationApi registration;

    /**
     * Posted to the main thread to try launching the next screen
     */
    private final Runnable startActivity = new Runnable() {
        public void run() {
            FileLog.d(TAG, " startActivity.run()");
            startContextActivity();
        }
    };

    /**
     * Permission Check 아직 안한것들 하도록 {@link ArrayList}<{@link String}> 형태로 반환
     * @return Permission Check 아직 안한것들 리스트
     */
    private ArrayList<String> getPendingPermissions() {
        // Only WRITE_EXTERNAL_STORAGE is checked, so the list holds zero or one entry; an empty
        // list means nothing needs requesting.
        final ArrayList<String> result = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            result.add(permission.WRITE_EXTERNAL_STORAGE);
        return result;
    }

    /**
     * 권한 요청 결과로 나온 결과로 {@code Manifest.Permission} 상수값들이 허용되었는지 확인해주는 메소드
     * @param grantResults 권한 요청에 대한 결과값
     * @return 마지막 결과가 허용되었으면 true, 아니거나 결과가 없으면 false
     */
    private boolean isAllPermissionsGranted(int[] grantResults) {
        boolean isAllPermissionsGranted = false;
        for (final int grantResult : grantResults) {
            isAllPermissionsGranted = (grantResult == PackageManager.PERMISSION_GRANTED);
        }
        return isAllPermissionsGranted;
    }

    /**
     * Please wait 다이얼로그를 표시해주는 메소드
     * @param show true이면 표시
     */
    private void showProgress(boolean show) {
        final String message = getResources().getString(R.string.please_wait_tour_initialization);
        // This activity implements DialogInterface.OnCancelListener, so cancelling the dialog
        // reaches onCancel, which only logs.
        dialogFactory.showProgressDialog(message, show, this, this);
    }

    /**
     * Waits the minimum splash duration on a background thread, then posts startActivity
     */
    private void startApplication() {
        // The sleep runs off the main thread so the splash layout can draw while waiting.
        final Thread thread = new Thread() {
            public void run() {
                try {
                    sleep(SPLASH_MIN_DURATION);
                    // This only means minimum time for splash.
                    timeout = ((SmartMansionApplication) getApplication()).isSplashTimeout();
                } catch (final Exception e) {
                    FileLog.d(TAG, "SplashViewException while sleep ", e);
                }
                // Posted even when the sleep throws, so the startup flow continues after a failed
                // wait.
                handler.post(startActivity);
            }
        };
        thread.start();
    }

    /**
     * Tour가 Embedded되어있을 경우, 카피해온다.
     */
    private void startTourCopyAndUnzipTask() {
        // With embedded content the unzip result arrives later through onTourInitialized or
        // onTourInitializationFailed; otherwise navigation proceeds at once.
        if (featureConfiguration.isAppContentEmbedded()) {
            showProgress(true);
            new TourUnzipManager(getApplication(), this).copyAndUnzipTour();
        } else
            onTourInitialized();
    }

    /**
     * Requests the pending permissions, or starts the tour initialization when all are granted.
     */
    public void checkPermissionAndGoToMain() {
        // Request code 105 is the one matched in onRequestPermissionsResult.
        final ArrayList<String> pendingPermissions = getPendingPermissions();
        if (!pendingPermissions.isEmpty())
            ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]), 105);
        else
            startTourCopyAndUnzipTask();
    }

    /**
     * Tour 초기화가 끝난 후 다음 화면으로 이동
     */
    public void goToMain() {
        FileLog.d(TAG, "goToMain");
        // The list comes from the application object and is checked for null before use.
        ArrayList<TMansion> mansionArray = ((SmartMansionApplication) getApplicationContext()).getSmartMansionApp().getMansionArray();

        if (featureConfiguration.isLandsOnDownloadScreenEnabled()) {
            if (mansionArray == null || mansionArray.isEmpty())
                finish();
            String mansionId = "";
            // Example: with mansions [A, B] the popup receives A's id; with none it receives an
            // empty string.
            if (mansionArray != null && !mansionArray.isEmpty())
                mansionId = mansionArray.get(0).getMansionId();
            // Auto-download uses request code 102 with extra arguments true and 0; otherwise
            // request code 1001.
            if (featureConfiguration.isAutoTourDownloadEnabled())
                DownloadToursPopupActivity.launchPopup(this, 102, true, 0, mansionId);
            else
                DownloadToursPopupActivity.launchPopup(this, 1001, mansionId);
            finish();
        }
        // Show home screen
        else {
            // Request code 9999 is matched in onActivityResult; skipRegistration keeps the second
            // pass through here from reopening registration.
            if (registration.isRegistrationFeatureEnabled(0) && registration.shouldDisplayRegistrationScreen() && !this.skipRegistration) {
                registration.displayRegistrationScreen(this, 9999);
            } else {
                // The resource flags are tested in order and the first true one picks the screen;
                // HomeActivity is the fallback.
                if (getResources().getBoolean(R.bool.enable_select_mansion_screen)) {
                    startActivity(new Intent(this, SelectionHomeActivity.class));
                    finish();
                } else if (getResources().getBoolean(R.bool.enable_new_home_screen)) {
                    startActivity(new Intent(this, MansionSelectionActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(this, HomeActivity.class));
                    finish();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Runs the permission and tour path again, which ends in goToMain with
                    // registration now skipped.
                    skipRegistration = true;
                    // 권한 체크 및 메인으로 이동
                    checkPermissionAndGoToMain();
                    break;
                case Activity.RESULT_CANCELED:
                    FileLog.d(TAG, "Log in operation result Login Cancelled or skipped");
                    // A cancelled or skipped registration closes the splash instead of continuing.
                    skipRegistration = true;
                    finish();
                    break;
                // Any other result code leaves the splash open with no further action.
                default:
                    break;
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        FileLog.d(TAG, "SplashViewonCancel called for progress dialog");
    }

    /**
     * Injection happens before super.onCreate so the fields are set before any lifecycle work uses
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((SmartMansionApplication) getApplicationContext()).applicationComponent.inject(this);
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_splash);
        // Starts each new instance with no timeout seen, so startContextActivity re-checks the
        // application flag.
        timeout = false;
        final TextView versionTxtView = (TextView) findViewById(R.id.version_text);
        // A typeface failure is only logged, so the version text is still set below.
        try {
            TypefaceUtils.setTypeFace(versionTxtView, Typeface.NORMAL);
        } catch (final Exception e) {
            FileLog.d(TAG, "SplashViewException while setting typeface");
        }
        try {
            String versionText = getResources().getString(R.string.version_text);
            final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pInfo != null) {
                // Label is the version_text resource followed by the package versionName; a lookup
                // failure leaves the label untouched.
                versionText += pInfo.versionName;
            }
            versionTxtView.setText(versionText);
        } catch (final PackageManager.NameNotFoundException e) {
            FileLog.e(TAG, "SplashViewonCreate" + Log.getStackTraceString(e));
        }
        this.startApplication();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending posts stops startActivity from running after destruction;
        // startContextActivity also checks isDestroyed for posts that arrive later.
        dialogFactory.dismissProgressDialog();
        handler.removeCallbacks(startActivity);
    }

    @Override
    protected void onPause() {
        FileLog.d(TAG, "SplashViewonPause");
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 권한 요청 from checkPermissionAndGoToMain
        if (requestCode == 105) {
            // A denial shows a toast and closes the splash; tour setup starts only on a grant.
            if (isAllPermissionsGranted(grantResults))
                startTourCopyAndUnzipTask();
            else {
                Toast.makeText(this, getResources().getString(R.string.permission_denial_message), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLog.d(TAG, "SplashViewonResume");
        // Instrumentation is optional, so the visit is reported only when it exists.
        if (((SmartMansionApplication) getApplication()).getInstrumentation() != null) {
            ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
        }
    }

    @Override
    public void onTourInitializationFailed() {
        // A failed tour setup hides the progress dialog and closes the splash without navigating.
        showProgress(false);
        finish();
    }

    @Override
    public void onTourInitialized() {
        // The progress dialog is hidden before goToMain replaces this screen.
        showProgress(false);
        goToMain();
    }

    /**
     * Runs on the main thread and polls the application's timeout flag by re-posting itself until
     * it is true, then starts the permission and tour flow once.
     */
    protected void startContextActivity() {
        // Posts that arrive after the launch has started, or once the splash is closing or gone,
        // return here without side effects.
        if (nextActivityLaunched || isFinishing() || isDestroyed()) return;
        timeout = ((SmartMansionApplication) getApplication()).isSplashTimeout();
        FileLog.d(TAG, "SplashViewstartContextActivity is timeout " + timeout);
        if (!timeout) {
            FileLog.d(TAG, "SplashViewstartContextActivity splash timeout not over");
            // Re-posting right away re-checks the flag on a later turn of the main loop rather
            // than after a fixed delay.
            handler.post(startActivity);
            return;
        }
        // Set before the permission flow starts, so any later post returns at the guard above.
        nextActivityLaunched = true;

        // 권한 체크 및 메인으로 이동
        checkPermissionAndGoToMain();
    }
}
