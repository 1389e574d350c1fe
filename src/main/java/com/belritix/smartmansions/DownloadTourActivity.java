/*
 * Shows a screen that either opens the user's tour straight away, when its content is already on
 * the device, or offers to download it first. onCreate takes the tour from the user's tour map and
 * checks whether its content exists. If it does not, a welcome dialog is posted. Its button leads
 * through a storage/location permission check into a DownloadService request, whose progress and
 * status come back through onReceiveResult and drive the progress bar. A finished download, or
 * content already present, goes through a second permission check into TourActivity.
 * isDownloadInProgress is shared between these steps and blocks the back key while the service is
 * working.
 */
package com.belritix.smartmansions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.service.DownloadResultReceiver;
import com.belritix.smartmansions.service.DownloadService;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

public class DownloadTourActivity extends Activity implements DownloadResultReceiver.Receiver{

    public static final String TAG = "DownloadTourView";
    public static final int START_TOUR_REQUEST_CODE = 103;

    @Inject
    protected FeatureConfiguration mFeatures;

    @Inject
    protected SharedPreferencesManager mSharedPreferencesManager;

    @Inject
    protected AssetManagerUtil assetManagerUtil;

    private String mTourContentName;
    private TextView mDownloadInstruction;
    private RoundCornerProgressBar mDownloadProgress;
    private TextView mDownloadProgressText;
    private DownloadProgressRunnable mDownloadProgressRunnable;
    private boolean isDownloadInProgress = false;
    private final Handler mActivityHandler = new Handler();
    private DownloadResultReceiver mReceiver;
    private TUser user;
    private TRide mTour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((SmartMansionApplication)getApplicationContext()).applicationComponent.inject(this);
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_download_tour);
        user = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getUser();
        // Without a user or any tour there is nothing to show or download. The return stops the
        // code below from using a null mTour.
        if(user == null || user.getTourMap().isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The loop keeps only the last value in the map's iteration order. With a single tour,
        // that is the one shown.
        for (TRide ride : user.getTourMap().values()) {
            mTour = ride;
            mTourContentName = ride.getName();
        }

        mSharedPreferencesManager = new SharedPreferencesManager(getApplicationContext(),SharedPreferencesManager.PREFS_FILE_NAME);
        mFeatures = ((SmartMansionApplication)getApplication()).getFeatureConfiguration();
        mDownloadInstruction = (TextView) findViewById(R.id.download_text);
        mDownloadProgress = (RoundCornerProgressBar) findViewById(R.id.download_progress_bar);
        mDownloadProgressText = (TextView) findViewById(R.id.progress_bar_progress_text);
        mDownloadProgress.setProgressColor(getResources().getColor(R.color.slider_progress_green_start_color));
        mDownloadProgress.setProgressBackgroundColor(getResources().getColor(android.R.color.transparent));
        // The bar works on a 0 to 100 scale, matching the percentages that
        // DownloadProgressRunnable computes.
        mDownloadProgress.setMax(100f);
        mDownloadProgress.setRadius(0);

        // The popup is posted, so it runs on a later turn of the main loop rather than inside
        // onCreate.
        if(!isContentAvailable(mTour)) {
            // show welcome popup
            mActivityHandler.post(mShowPopup );
        } else {
            // go to tour
            checkPermissionAndGoToTour(mTour.getName());
        }
    }

    @Override
    public void onBackPressed() {
        FileLog.d(TAG, "onBackPressed");
        // While a download is running, the back key does nothing. The flag is set when the
        // download starts and cleared on finish or error.
        if(!isDownloadInProgress) {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The download service keeps the receiver, so it is detached here; later callbacks then
        // no longer reach this destroyed screen.
        if (mReceiver != null) {
            mReceiver.setReceiver(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the tour closes this screen. Other request codes and
        // results are ignored.
        if (requestCode == START_TOUR_REQUEST_CODE && resultCode == RESULT_OK) {
            // finish current activity
            finish();
        }
    }

    // Download is complete. Navigate to the tour if its content is available
    private void downloadComplete() {
        // The service reporting completion is not taken as proof. If the content path still does
        // not exist, nothing happens and the screen stays on the progress view.
        FileLog.d(TAG, "downloadComplete for " + mTourContentName );
        if (isContentAvailable(mTour)) {
           checkPermissionAndGoToTour(mTourContentName);
        }
    }

    /**
     * Returns false when there is no user. Otherwise the result depends only on whether the ride's
     * content path exists, so ride must not be null.
     */
    public boolean isContentAvailable(TRide ride) {
        if (user == null) {
            return false;
        }
        return assetManagerUtil.exists(ride.getContentPath());
    }

    /**
     * Request code 105 tells onRequestPermissionsResult to continue with the download once every
     * permission is granted.
     */
    public void startDownloadFile() {
        ArrayList<String> pendingPermissions = getPendingPermissions();
        if (!pendingPermissions.isEmpty()) {
            String permissionsToBeRequested[] = new String[pendingPermissions.size()];
            pendingPermissions.toArray(permissionsToBeRequested);
            ActivityCompat.requestPermissions(this,
                    permissionsToBeRequested,
                    105);
        } else {
            startActualFileDownload();
        }
    }

    public void checkPermissionAndGoToTour(String tourName) {
        // The name is stored so the request-106 result can open the same tour after the permission
        // prompt.
        mTourContentName = tourName;
        ArrayList<String> pendingPermissions = getPendingPermissions();
        if (!pendingPermissions.isEmpty()) {
            String permissionsToBeRequested[] = new String[pendingPermissions.size()];
            pendingPermissions.toArray(permissionsToBeRequested);
            ActivityCompat.requestPermissions(this,
                    permissionsToBeRequested,
                    106);
        } else {
            goToTour(tourName, mFeatures.isAutoPlayAudioEnabled());
        }
    }

    private void startActualFileDownload() {
        // download file
        if(user == null || user.getTourMap() == null || user.getTourMap().isEmpty() ) {
            return;
        }
        String filePath = mTour.getDownloadPath();
         // With no download URL, nothing starts and the progress view stays hidden.
         if(TextUtils.isEmpty(filePath)) {
            FileLog.d(TAG,"Tour download path is null do not start download");
             return;
         }
        setDownloadView();
        // The download directory is created on demand under the content storage root.
        String downloadPath = SmartMansion.getContentStoragePath() + "/download";
        File file = new File(downloadPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The flag is set before the service starts, so back is blocked from this point on.
        isDownloadInProgress = true;
        // Takes the text from the last '/' (included) up to the first ".zip". For example,
        // "tours/castle.zip" gives "/castle". The URL must contain ".zip" after its last slash;
        // otherwise substring throws StringIndexOutOfBoundsException.
        String tourFolderName = filePath.substring(filePath.lastIndexOf("/"),  filePath.indexOf(".zip") );
        FileLog.d(TAG, "startActualFileDownload called with tourFolderName:" + tourFolderName);
        file = new File( file.getAbsolutePath() + "/" + tourFolderName);
        FileLog.d(TAG, "startActualFileDownload called with filePath:" + file.getAbsolutePath() );
        // The receiver is kept in a field so onDestroy can detach this activity from it.
        mReceiver = new DownloadResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        Intent intent = new Intent(this, DownloadService.class);

        /* Send extras to the download service */
        intent.putExtra(DownloadService.EXTRA_URL_TO_DOWNLOAD, filePath);
        intent.putExtra(DownloadService.EXTRA_RECEIVER, mReceiver);
        intent.putExtra(DownloadService.EXTRA_FILE_PATH_DOWNLOAD, file.getAbsolutePath());
        intent.putExtra(DownloadService.EXTRA_FILE_POSITION_DOWNLOAD, 0);
        startService(intent);

    }

    private void setDownloadView() {
        FileLog.d(TAG, "setDownloadView ");
        if(mDownloadInstruction != null) {
            mDownloadInstruction.setVisibility(View.VISIBLE);
        }

        if(mDownloadProgress != null) {
            mDownloadProgress.setVisibility(View.VISIBLE);
            // A fresh runnable is bound to the bar and its text. The call below then shows the
            // initial state: 0 percent and 0 MB, because a total of 0 skips the percentage
            // calculation.
            mDownloadProgressRunnable = new DownloadProgressRunnable(mDownloadProgress, mDownloadProgressText);
            updateProgress(0,0,null);
        }

        if(mDownloadProgressText != null) {
            mDownloadProgressText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setDownloadView must have run first, since the runnable is created there. The arguments
     * arrive as (current, total) and are passed on as (total, current). The runnable's fields are
     * shared, so an update made before an earlier run executes replaces its values, and only the
     * latest values are drawn.
     */
    private void updateProgress(int currentProgress, int totalSizeInBytes, String processString) {
        mDownloadProgressRunnable.setParams(totalSizeInBytes,currentProgress, processString);
        runOnUiThread(mDownloadProgressRunnable);
    }

    /**
     * Holds the most recent progress values and applies them to the bar and text. totalFileSize
     * keeps the last download total, so the size in MB is still shown during the unzip phase.
     */
    private class DownloadProgressRunnable implements  Runnable {
        private long totalFileSize;
        private RoundCornerProgressBar mProgressUpdater;
        private TextView mCurrentProgressUpdate;
        private long mProgressPercentage;
        private long mTotalSize;
        private long mCurrentProgress;
        private String mProcessString;

        private DownloadProgressRunnable(RoundCornerProgressBar progressBar, TextView progressText) {
            mProgressUpdater = progressBar;
            mCurrentProgressUpdate = progressText;
        }

        /**
         * The download phase maps to 0 to 50 percent and the unzip phase to 50 to 100. For
         * example, current 30 of total 60 gives 25 while downloading and 75 while unzipping.
         * Multiplication happens in long arithmetic.
         */
        private long getCurrentProgressPercentage(boolean isDownloadProgress) {
            long progressPercentage = 0;
            if(isDownloadProgress) {
                //we have 50 % for download process
                progressPercentage = (mCurrentProgress * 50) / mTotalSize;
            } else {
                // we have 50 to 100% for unzip process
                progressPercentage = (mCurrentProgress * 50) / mTotalSize + 50;
            }

            FileLog.d(TAG, "mProgressPercentage :" + progressPercentage + " Current Progress :" + mCurrentProgress + " Total Size :" + mTotalSize);
            return progressPercentage;
        }

        /**
         * Integer division truncates. For example, 5,000,000 bytes gives 4 MB.
         */
        private long getTotalSizeInMB() {
            return  totalFileSize / (1024 * 1024);
        }

        private void setParams(long totalSize, long progress, String processString) {
            mTotalSize = totalSize;
            mCurrentProgress = progress;
            mProcessString = processString;
        }

        @Override
        public void run() {
            if(mProgressUpdater != null) {
                mProgressUpdater.setMax(100F);
                mProgressUpdater.setVisibility(View.VISIBLE);
                // An empty process string means the download phase; a non-empty one means the
                // unzip phase. In the download phase, a total of 0 leaves the previous percentage
                // on screen.
                if(TextUtils.isEmpty(mProcessString)) {
                    //Download is on going
                    if(mTotalSize > 0) {
                        totalFileSize = mTotalSize;
                        mProgressPercentage = getCurrentProgressPercentage(true);
                    }
                } else {
                        //time to unzip
                    mProgressPercentage = getCurrentProgressPercentage(false);
                }

                // The format string receives the percentage and then the size in MB.
                mCurrentProgressUpdate.setText(getResources().getString(R.string.download_screen_progress_text,
                        mProgressPercentage, getTotalSizeInMB()));
                mProgressUpdater.setProgress((int)mProgressPercentage);
            }
        }
    }


    private void goToTour(String tourName, boolean isAudioSelected) {
        Intent tour = new Intent(this, TourActivity.class);
        tour.putExtra("extra_mansion_tour_name", tourName);
        tour.putExtra("extra_autoplay_audio", isAudioSelected);
        // The request code is matched in onActivityResult.
        startActivityForResult(tour, START_TOUR_REQUEST_CODE);
        // Finish current activity so that user does not go back to it.
        finish();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        // The progress array holds strings: index 0 is the current amount and index 1 is the
        // total. Integer.parseInt throws NumberFormatException on a non-numeric entry.
        switch (resultCode) {
            case DownloadService.STATUS_RUNNING: // download progress
                String[] progressArray = resultData.getStringArray(DownloadService.EXTRA_BUNDLE_PROGRESS);
                String processString = resultData.getString(DownloadService.EXTRA_BUNDLE_PROCESS);
                // The unzip branch needs a process string and an array. The download branch
                // instead checks that both array entries are non-null.
                if(!TextUtils.isEmpty(processString) &&  progressArray != null) {
                    updateProgress(Integer.parseInt(progressArray[0]),Integer.parseInt(progressArray[1]), processString);
                } else if(progressArray != null && progressArray[0] != null && progressArray[1] != null) {
                    updateProgress(Integer.parseInt(progressArray[0]), Integer.parseInt(progressArray[1]), null);
                }
                isDownloadInProgress = true;

                break;
            case DownloadService.STATUS_FINISHED: // download complete
                // The flag is cleared before downloadComplete, so back works again if the content
                // turns out to be missing.
                isDownloadInProgress = false;
                downloadComplete();

                break;
            case DownloadService.STATUS_STARTED: // download started
                // STARTED marks the download as running only when it comes with a bundle.
                if (null != resultData) {
                    isDownloadInProgress = true;
                }
                break;
            case DownloadService.STATUS_ERROR: // download error
                // The bar resets to 0 before the failure dialog appears. Its OK button closes the
                // screen.
                updateProgress(0,0,null);
                showFailurePopup();
                isDownloadInProgress = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 105 continues with the download and 106 opens the tour. If anything is denied, a toast
        // appears and the screen stays as it is. For 105, the welcome dialog has already been
        // dismissed.
        if (requestCode == 105) {
            if (isAllPermissionsGranted(grantResults)) {
                startActualFileDownload();
            } else {
                Toast.makeText(this, getResources().getString(R.string.permission_denial_message), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 106) {
            if (isAllPermissionsGranted(grantResults)) {
                goToTour(mTourContentName, mFeatures.isAutoPlayAudioEnabled());
            } else {
                Toast.makeText(this, getResources().getString(R.string.permission_denial_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Collects each of the three permissions not yet granted. An empty list means the caller can
     * proceed without prompting.
     */
    private ArrayList<String> getPendingPermissions() {
        ArrayList<String> pendingPermissions = new ArrayList<>();
        // Do I have access permission?
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Do I have access permission?
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // Do I have access permission?
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return pendingPermissions;
    }

    private boolean isAllPermissionsGranted(int[] grantResults) {
        // An empty result array counts as not granted. Otherwise every entry must be
        // PERMISSION_GRANTED.
        boolean permissionGranted = grantResults.length > 0;
        for (int grantStatus : grantResults) {
            permissionGranted = permissionGranted && grantStatus == PackageManager.PERMISSION_GRANTED;
        }
        return permissionGranted;
    }

    // Show welcome popup with download button to start file download
    private final Runnable mShowPopup = () -> {
        FileLog.d(TAG, " show welcome popup run()");
        showWelcomePopup();
    };

    private void showWelcomePopup() {
        // The layout is inflated without a parent, because the dialog takes the view as its
        // content.
        final ViewGroup nullParent = null;
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.welcome_popup, nullParent);
        TextView userNameView = (TextView) viewGroup.findViewById(R.id.welcome_user_text);
        TextView distanceView = (TextView) viewGroup.findViewById(R.id.welcome_distance_text);
        Button button = (Button) viewGroup.findViewById(R.id.button_download);

        // With no user name, the text falls back to "Guest". The distance falls back in the same
        // way below.
        if(!TextUtils.isEmpty(user.getUserName())) {
            userNameView.setText(getResources().getString(R.string.welcome_user_text, user.getUserName()));
        } else {
            userNameView.setText(getResources().getString(R.string.welcome_user_text, "Guest"));
        }

        if(!TextUtils.isEmpty(user.getTourDistance())) {
            distanceView.setText(getResources().getString(R.string.distance_text, user.getTourDistance()));
        } else {
            distanceView.setText(getResources().getString(R.string.distance_text, "900 mi/1400 KM"));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled. Back is handled by the key listener, which closes the
        // whole activity.
        builder.setCancelable(false);
        builder.setView(viewGroup);
        final Dialog dialog = builder.create();
        // The title must be removed before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        button.setOnClickListener(view -> {
            FileLog.d(TAG, "On Click Download Tour");
            // The dialog is dismissed first, then the permission check or download starts.
            dialog.dismiss();
            startDownloadFile();
        });
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                finish();
                dialog.dismiss();
                return true;
            }
            return false;
        });
        dialog.setOnCancelListener(dialogInterface -> FileLog.d(TAG,"onCancel called for welcome dialog"));
        // On API 20 and below, the dialog window gets a transparent background.
        if (android.os.Build.VERSION.SDK_INT <= 20) {
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(ContextCompat.getColor(getBaseContext(), android.R.color.transparent)));
        }
        dialog.show();
    }

    private void showFailurePopup() {
        FileLog.d(TAG, "showFailurePopup ");
        // Pressing OK on the failure dialog closes the screen. The download is not offered again.
        new AlertDialog.Builder(this)
                .setTitle(R.string.popup_download_tour_content_status_text)
                .setMessage(R.string.popup_download_tour_content_message_text)
                .setPositiveButton(R.string.popup_button_ok, (dialogInterface, i) -> {
                    FileLog.d(TAG, "onClick dialog OK");
                    finish();
                })
                .show();
    }


}
