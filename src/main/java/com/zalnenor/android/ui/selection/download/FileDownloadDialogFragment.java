/*
 * Shows a download progress dialog, starts a background download service for the URL passed in the
 * fragment arguments, and closes itself when the service reports that the download finished,
 * failed or was cancelled. onCreate keeps the arguments, and onViewCreated binds the views before
 * starting the service through startActualFileDownload. The service reports back through
 * onReceiveResult, which passes progress values to updateProgress. updateProgress stores them in a
 * shared DownloadProgressRunnable and posts it to the UI thread. The downloadInProgress flag links
 * the service state to the cancel handling. setDownloadStartView must run before any
 * updateProgress call, because it is the only place the runnable is created.
 */
package com.zalnenor.android.ui.selection.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.service.DownloadResultReceiver;
import com.belritix.smartmansions.service.DownloadService;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.io.File;

/**
 * Takes status codes from the download service through DownloadResultReceiver.Receiver and tells
 * an optional DownloadFileCallback about completion or failure.
 */
public class FileDownloadDialogFragment extends DialogFragment implements DownloadResultReceiver.Receiver {

    public static final String TAG = "FileDownloadDialogFragment";

    /**
     * Set in onCreate from getArguments(); startActualFileDownload reads the "download_url" and
     * "download_save_path" keys from it.
     */
    private Bundle arguments;

    private Activity activity;

    /**
     * Becomes true once the service is started or reports start or progress, and false on finish
     * or error; it decides whether cancelling sends a stop broadcast and whether onCancel
     * dismisses.
     */
    private boolean downloadInProgress;

    private TextView downloadProgressText;

    private RoundCornerProgressBar downloadProgress;

    private DownloadFileCallback downloadFileCallback;

    /**
     * Set by the cancel button before the stop broadcast, so the error status the service may send
     * afterwards does not open the failure popup.
     */
    private boolean mSilentFailure = false;

    /**
     * Created in setDownloadStartView and reused for every progress update, so each post shows
     * only the latest parameters.
     */
    private DownloadProgressRunnable downloadProgressRunnable;

    @Override
    public void onCancel(DialogInterface dialog) {
        // While a download runs, a cancel request leaves the dialog open; only the cancel button
        // or a service result closes it then.
        if (!downloadInProgress) {
            dismissDialog();
        }
    }

    @Override

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            arguments = getArguments();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The no-title feature is requested here because Android requires window features to
            // be set before the dialog gets its content view.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Together with the back-key listener in onResume, this stops taps outside the dialog and
        // the back key from closing it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_download_progress_fragment, parent, false);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case DownloadService.STATUS_STARTED: {
                if (resultData != null) {
                    downloadInProgress = true;
                }
            }
            break;
            case DownloadService.STATUS_RUNNING: {
                // Index 0 holds the current amount and index 1 the total, both as decimal strings,
                // which become currentProgress and totalSize; Integer.parseInt throws on text that
                // is not a number.
                String progress[] = resultData.getStringArray(DownloadService.EXTRA_BUNDLE_PROGRESS);
                String processString = resultData.getString(DownloadService.EXTRA_BUNDLE_PROCESS);
                // A non-empty process string puts the runnable into the second half of the bar
                // (50–100%); without one, progress fills the first half.
                if (!TextUtils.isEmpty(processString) && progress != null) {
                    updateProgress(Integer.parseInt(progress[0]), Integer.parseInt(progress[1]), processString);
                } else if (progress != null && progress[0] != null && progress[1] != null) {
                    updateProgress(Integer.parseInt(progress[0]), Integer.parseInt(progress[1]), null);
                }
                downloadInProgress = true;
                break;
            }
            case DownloadService.STATUS_FINISHED: {
                // The flag is cleared first, then downloadComplete notifies the callback and
                // dismisses the dialog.
                downloadInProgress = false;
                downloadComplete();
            }
            break;
            case DownloadService.STATUS_ERROR: {
                // The callback hears of the failure before the popup; a user cancel has already
                // set mSilentFailure, so only failures the user did not cause show the message.
                downloadFailed();
                updateProgress(0, 0, null);
                // if this is caused due to cancel by user then do not show the message popup
                if (!mSilentFailure) {
                    showFailurePopup();
                }
                downloadInProgress = false;
                break;
            }
        }
    }

    @Override
    public void onResume() {

        Dialog mDialog = getDialog();
        Window window = mDialog.getWindow();
        WindowManager wm = null;
        if (window != null) {
            wm = window.getWindowManager();
        }
        if (wm != null) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            int width = size.x;
            // Makes the dialog 75% of the display width, for example 810 px on a 1080 px wide
            // screen, while the height follows its content.
            window.setLayout((int) (width * .75), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        // consume the back key so the dialog stays open
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key consumes it; all other keys return false and are
                // handled normally.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity is kept for the later service start, stop broadcast, popup and
        // runOnUiThread calls.
        activity = getActivity();
        initializeViewControls(view);
        // The download starts each time the view is created, using the arguments kept in onCreate.
        startActualFileDownload(arguments);
    }

    private void dismissDialog() {
        // Dismissing while allowing state loss avoids the exception a plain dismiss throws when a
        // service result arrives after the activity has saved its state.
        dismissAllowingStateLoss();
    }

    private void downloadComplete() {
        FileLog.d(TAG, "downloadComplete");
        if (downloadFileCallback != null) {
            downloadFileCallback.onDownloadComplete();
        }
        dismissDialog();
    }

    private void downloadFailed() {
        FileLog.d(TAG, "downloadFailed");
        if (downloadFileCallback != null) {
            downloadFileCallback.onDownloadFailure();
        }
    }

    private void initializeDownloadProgressView() {
        if (downloadProgress != null) {
            downloadProgress.setProgressColor(getResources().getColor(R.color.slider_progress_green_start_color));
            downloadProgress.setProgressBackgroundColor(getResources().getColor(android.R.color.transparent));
            // A maximum of 100 matches the percentage values that DownloadProgressRunnable sets.
            downloadProgress.setMax(100.0f);
            downloadProgress.setRadius(0);
        }
    }

    private void initializeViewControls(View view) {
        Button cancelButton = view.findViewById(R.id.button_cancel);
        if (cancelButton != null) {
            TypefaceUtils.setTypeFace(cancelButton, Typeface.NORMAL);
        }

        TextView downloadTitle = view.findViewById(R.id.download_please_wait_text);
        if (downloadTitle != null) {
            TypefaceUtils.setTypeFace(downloadTitle, Typeface.NORMAL);
        }

        downloadProgress = view.findViewById(R.id.download_progress_bar);
        downloadProgressText = view.findViewById(R.id.download_progress_text);
        if (downloadProgressText != null) {
            TypefaceUtils.setTypeFace(downloadProgressText, Typeface.NORMAL);
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCancelDownloadClick();
                }
            });
        }

        initializeDownloadProgressView();
    }

    public static FileDownloadDialogFragment newInstance(DownloadFileCallback downloadFileCallback) {
        FileDownloadDialogFragment dialogFragment = new FileDownloadDialogFragment();
        dialogFragment.setDownloadFileCallback(downloadFileCallback);
        return dialogFragment;
    }

    private void onCancelDownloadClick() {
        // With a download running, a stop broadcast goes to the service's stop receiver; with none
        // running, the dialog just closes.
        if (downloadInProgress && activity != null) {
            FileLog.d(TAG, "onCancelDownloadClick cancelling download operation in progress");
            // This must be set before the broadcast so that the error status caused by the stop is
            // treated as silent.
            mSilentFailure = true;
            Intent intent = new Intent();
            intent.setAction(DownloadService.StopReceiver.ACTION_STOP);
            activity.sendBroadcast(intent);
            dismissDialog();
        } else {
            FileLog.d(TAG, "onCancelDownloadClick dismiss fragment as no download operation is in progress");
            dismissDialog();
        }
    }

    private void setDownloadStartView() {
        FileLog.d(TAG, "setDownloadStartView ");

        if (downloadProgressText != null) {
            downloadProgressText.setVisibility(View.VISIBLE);
        }

        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.VISIBLE);
            // The runnable is built only when the progress bar view exists, and updateProgress
            // uses it right away to show the starting state.
            downloadProgressRunnable = new DownloadProgressRunnable(downloadProgress, downloadProgressText);
            updateProgress(0, 0, null);
        }
    }

    private void showFailurePopup() {
        FileLog.d(TAG, "showFailurePopup ");
        // The popup is built on the activity rather than on this dialog, so it stays visible after
        // dismissDialog closes the progress dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.popup_download_tour_content_status_text)
                .setMessage(R.string.popup_download_tour_content_message_text)
                .setPositiveButton(R.string.popup_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileLog.d(TAG, "onClick dialog OK");
                        dialog.dismiss();
                    }
                }).show();
        dismissDialog();
    }

    private void startActualFileDownload(Bundle arguments) {
        // Without arguments or a non-empty URL, nothing starts and downloadInProgress stays false,
        // so the cancel button only dismisses.
        if (arguments == null) {
            return;
        }

        String downloadUrl = arguments.getString("download_url");
        String savePathVal = arguments.getString("download_save_path");
        if (TextUtils.isEmpty(downloadUrl)) {
            FileLog.d(TAG, "download url is null do not start download");
            return;
        }

        setDownloadStartView();

        String storagePath = SmartMansion.getContentStoragePath() + "/download";
        String savePath;
        // The save path is the content storage root plus the optional subfolder from the
        // arguments, and otherwise the root itself followed by "/".
        if (!TextUtils.isEmpty(savePathVal)) {
            savePath = SmartMansion.getContentStoragePath() + "/" + savePathVal;
        } else {
            savePath = SmartMansion.getContentStoragePath() + "/";
        }

        File fileDir = new File(storagePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        // For a URL ending in "/alpha.zip", the substring is "/alpha", including the slash; the
        // URL must contain ".zip" after its last slash, or substring throws
        // StringIndexOutOfBoundsException.
        int startIndex = downloadUrl.lastIndexOf("/");
        int endIndex = downloadUrl.indexOf(".zip");
        String tourFolderName = downloadUrl.substring(startIndex, endIndex);
        FileLog.d(TAG, "startActualFileDownload called with tourFolderName:" + tourFolderName);
        // The file name keeps the leading slash, giving ".../download//alpha"; java.io.File
        // collapses the doubled separator when it normalizes the path.
        File file = new File(fileDir.getAbsolutePath() + "/" + tourFolderName);
        FileLog.d(TAG, "startActualFileDownload called with filePath:" + file.getAbsolutePath());

        // A Handler created on the main thread makes onReceiveResult run on that thread.
        DownloadResultReceiver receiver = new DownloadResultReceiver(new Handler());
        receiver.setReceiver(this);
        Intent intent = new Intent(activity, DownloadService.class);
        intent.putExtra(DownloadService.EXTRA_URL_TO_DOWNLOAD, downloadUrl);
        intent.putExtra(DownloadService.EXTRA_RECEIVER, receiver);
        intent.putExtra(DownloadService.EXTRA_FILE_PATH_DOWNLOAD, file.getAbsolutePath());
        intent.putExtra(DownloadService.EXTRA_FILE_POSITION_DOWNLOAD, 0);
        intent.putExtra(DownloadService.EXTRA_FILE_PATH_SAVE, savePath);
        activity.startService(intent);
        // The flag is set here, not only on STATUS_STARTED, so a cancel before the service's first
        // report still sends the stop broadcast.
        downloadInProgress = true;
    }

    private void updateProgress(int currentProgress, int totalSize, String process) {
        // Note the argument order: setParams takes the total first and the current progress
        // second, the reverse of updateProgress's own parameters.
        downloadProgressRunnable.setParams(totalSize, currentProgress, process);
        activity.runOnUiThread(downloadProgressRunnable);
    }

    public void setDownloadFileCallback(DownloadFileCallback downloadFileCallback) {
        this.downloadFileCallback = downloadFileCallback;
    }

    /**
     * Holds the latest progress values and the views they drive; each run recomputes the
     * percentage from the last values set.
     */
    private class DownloadProgressRunnable implements Runnable {

        private long mTotalSize;
        private long mCurrentProgress;
        private String mProcessString;
        private long mProgressPercentage;
        private long totalFileSize;
        private TextView mCurrentProgressUpdate;
        private RoundCornerProgressBar mProgressUpdater;

        private DownloadProgressRunnable(RoundCornerProgressBar progressUpdater, TextView currentProgressUpdate) {
            this.mProgressUpdater = progressUpdater;
            this.mCurrentProgressUpdate = currentProgressUpdate;
        }

        /**
         * Each phase maps to half of the bar using integer division: with current 30 and total
         * 120, the first phase gives 30*50/120 = 12 and the second gives 12 + 50 = 62. mTotalSize
         * must be non-zero on either path.
         */
        private long getCurrentProgressPercentage(boolean isFirstTime) {

            if (isFirstTime) {
                mProgressPercentage = (mCurrentProgress * 50) / mTotalSize;
            } else {
                mProgressPercentage = ((mCurrentProgress * 50) / mTotalSize) + 50;
            }

            FileLog.d(TAG, "mProgressPercentage :" + mProgressPercentage + " Current Progress :" + mCurrentProgress + " Total Size :" + mTotalSize);
            return mProgressPercentage;
        }

        private long getTotalSizeInMB() {
            // Integer division drops fractions: 5,242,880 bytes gives 5 MB and anything under
            // 1,048,576 gives 0.
            return totalFileSize / (1024 * 1024);
        }

        private void setParams(long totalSize, long currentProgress, String processString) {
            this.mTotalSize = totalSize;
            this.mCurrentProgress = currentProgress;
            this.mProcessString = processString;
        }

        @Override
        public void run() {
            if (mProgressUpdater != null) {
                mProgressUpdater.setMax(100.0f);
                mProgressUpdater.setVisibility(View.VISIBLE);
                // An empty process string means the download phase, where a zero total leaves the
                // previous percentage in place. The total size is recorded only in this phase, so
                // the second phase keeps showing the downloaded file's size.
                if (TextUtils.isEmpty(mProcessString)) {
                    if (mTotalSize > 0) {
                        totalFileSize = mTotalSize;
                        getCurrentProgressPercentage(true);
                    }
                } else {
                    getCurrentProgressPercentage(false);
                }
                // The text is built from the same percentage the bar shows and from the size in
                // whole megabytes.
                mCurrentProgressUpdate.setText(activity.getResources().getString(R.string.download_screen_progress_text, mProgressPercentage, getTotalSizeInMB()));
                mProgressUpdater.setProgress((int) mProgressPercentage);
            }
        }
    }
}
