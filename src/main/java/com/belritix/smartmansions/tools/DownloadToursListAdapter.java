/*
 * Shows a list of tours. Each row is in one of four states: download blocked, downloading with
 * progress, downloadable, or downloaded with open and delete controls. A download tap checks
 * runtime permissions, marks that row as downloading and the others as blocked, then starts
 * DownloadService with a receiver that points back to this adapter. onReceiveResult turns the
 * service's status codes into item flag changes and progress updates, and notifyDataSetChanged
 * makes setupView redraw every row from those flags. One DownloadProgressRunnable holds the latest
 * progress and is moved to whichever recycled row shows the downloading position.
 */
package com.belritix.smartmansions.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.PopupActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.service.DownloadResultReceiver;
import com.belritix.smartmansions.service.DownloadService;
import com.belritix.smartmansions.utils.DownloadTourListItem;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.io.File;
import java.util.ArrayList;

public class DownloadToursListAdapter extends ArrayAdapter<DownloadTourListItem> implements View.OnClickListener, DownloadResultReceiver.Receiver {


    /**
     * Sentinel for the two position fields below, meaning no row is being downloaded or waiting to
     * start.
     */
    private static final int NOT_DOWNLOADING = -1;
    public static final String TAG = "DownloadToursList :-";
    private TextView mProgressText;
    private DownloadResultReceiver mReceiver;
    /**
     * Holder of the row bound most recently in getView; setupView reads this field, not its
     * parameter, when it moves or detaches the progress runnable, and getView makes sure both are
     * the same object.
     */
    private ViewHolder mViewHolder;
    /**
     * Shared between the service callbacks, which set its numbers, and setupView, which changes
     * the views it draws into; it stays null until a download row is first bound or an auto
     * download starts.
     */
    private DownloadProgressRunnable mDownloadProgressRunnable;
    /**
     * True from the service's started or running status until a finished or error status arrives.
     */
    private boolean isDownloadInProgress = false;
    /**
     * Set by stopDownloadFile so that the error status caused by a user stop shows no failure
     * popup; the error branch clears it again, so it only covers one error.
     */
    private boolean isSilentFailure = false;
    /**
     * Item for the row inside getView; it is set at the start of each getView call and cleared at
     * the end.
     */
    private DownloadTourListItem mListItem;
    private FeatureConfiguration mFeatures;
    protected SharedPreferencesManager mSharedPreferencesManager;
    /**
     * When true, the first bind of the row at mStartAutodownloadPosition that is not yet
     * downloaded starts its download; setupView then clears the flag so that rebinding does not
     * start it again.
     */
    private boolean mStartAutodownload = false;
    private int mStartAutodownloadPosition = 0;
    // keep track of the tour that is downloading
    private int mDownloadingPosition = NOT_DOWNLOADING;
    // keep track of the tour that go to tour was clicked before download was started. Needed after the permission request.
    private int mStartDownloadPosition = NOT_DOWNLOADING;
    /**
     * Tour label kept together with mStartDownloadPosition, so goToTour and the permission flow
     * know which tour to open or download.
     */
    private String mStartDownloadTourName = null;
    private Activity mContext;
    private ArrayList<DownloadTourListItem> mListData;


    /**
     * Passes a null activity through to the main constructor.
     */
    public DownloadToursListAdapter() {
        this(null, R.layout.download_content_list_item, null);
    }

    /**
     * Leaves mFeatures unset and turns auto download off.
     */
    public DownloadToursListAdapter(Activity context,
                                    int layoutResourceId, ArrayList<DownloadTourListItem> listData) {
        super(context, layoutResourceId, listData);
        mContext = context;
        mListData = listData;
        mSharedPreferencesManager = new SharedPreferencesManager(mContext.getApplicationContext(), SharedPreferencesManager.PREFS_FILE_NAME);

    }

    /**
     * Same as the three-argument constructor, but also reads feature settings from resources and
     * can start one row's download by itself the first time that row is bound.
     */
    public DownloadToursListAdapter(Activity context,
                                    int layoutResourceId, ArrayList<DownloadTourListItem> listData, boolean autoStartDownload, int autoStartPosition) {
        super(context, layoutResourceId, listData);
        mContext = context;
        mFeatures = new FeatureConfigurationImpl(mContext.getResources());
        mSharedPreferencesManager = new SharedPreferencesManager(mContext.getApplicationContext(), SharedPreferencesManager.PREFS_FILE_NAME);
        mListData = listData;
        mStartAutodownload = autoStartDownload;
        mStartAutodownloadPosition = autoStartPosition;
    }

    /**
     * If any permission is still missing, asks for it with request code 106 and returns; the tour
     * is opened or downloaded only when every permission is already granted.
     */
    private void checkPermissionAndGoToTour() {
        ArrayList<String> permissions = getPendingPermissions();
        if (!permissions.isEmpty()) {
            String[] permissionArray = permissions.toArray(new String[permissions.size()]);
            ActivityCompat.requestPermissions(mContext, permissionArray, 106);
        } else {
            goToTour();
        }
    }

    /**
     * Returns the permissions from the storage and location group that are not granted yet, in a
     * fixed order; an empty list means nothing needs to be asked.
     */
    private ArrayList<String> getPendingPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return permissions;
    }

    /**
     * Does nothing unless the hosting activity is a DownloadToursPopupActivity.
     */
    private void showDeleteConfirmationPopup(String title, String name, int position) {
        if (DownloadToursPopupActivity.class.isInstance(mContext)) {
            ((DownloadToursPopupActivity) mContext).showDeleteConfirmationPopup(title, name, position);
        }
    }

    /**
     * Reports a failed download to instrumentation, then opens the message popup with an OK
     * button.
     */
    private void showFailurePopup() {
        FileLog.d(TAG, "goToTour ");

        sendEventTracking("Download Failed", "Download Failed");
        PopupActivity.launchPopup(mContext, mContext.getString(R.string.popup_download_tour_content_status_text), true, R.string.popup_download_tour_content_message_text, 0, R.string.popup_button_ok, PopupActivity.REQUEST_CODE_MESSAGE);
    }

    ;

    /**
     * Starts the service download for one tour. Rows are disabled and redrawn before the path
     * lookup, so the list changes at once and is only restored when no path comes back. Outside a
     * DownloadToursPopupActivity the rows stay disabled and no service starts.
     */
    private void startActualFileDownload(int position, String name) {
        disableTourDownloading(position, mListData);
        notifyDataSetChanged();
        if (mContext instanceof DownloadToursPopupActivity) {
            String ftpFolderURL = ((DownloadToursPopupActivity) mContext).getDownloadPath(name);
            String mansionId = ((DownloadToursPopupActivity) mContext).getMansionId(name);

            if (TextUtils.isEmpty(ftpFolderURL)) {
                FileLog.d(TAG, "Tour download path is null do not start download");
                // Nothing downloads, so the rows disabled above are enabled again.
                enableTourDownloading(position, mListData, false);
                notifyDataSetChanged();
                return;
            }

            // Recorded only after the path check, so a tour without a path leaves the previous
            // downloading position as it was.
            this.setDownloadingPosition(position);

            // The archive is first saved in a shared download folder under content storage, and
            // the service is told a separate folder named by the mansion id for the final content.
            String DOWNLOAD_FOLDER = SmartMansion.getContentStoragePath() + "/download";
            // this is the desired folder where all the content files would be saved
            String desiredContentDirPath = SmartMansion.getContentStoragePath() + "/" + mansionId;
            File tmpDir = new File(DOWNLOAD_FOLDER);
            if (!tmpDir.exists()) {
                tmpDir.mkdirs();
            }

            // substring keeps the leading slash, so for a URL ending in "/tours/abc.zip" the name
            // is "/abc.zip"; a URL with no slash makes lastIndexOf return -1 and substring throw.
            String ftpFileName = ftpFolderURL.substring(ftpFolderURL.lastIndexOf("/"));
            File fileToDownload = new File(tmpDir.getAbsolutePath() + "/" + ftpFileName);

            // Create the ResultReceiver
            mReceiver = new DownloadResultReceiver(new Handler());
            // The receiver calls back into onReceiveResult on the handler made above, which
            // belongs to the thread that started the download.
            mReceiver.setReceiver(this);
            Intent intent = new Intent(mContext, DownloadService.class);
            intent.putExtra(DownloadService.EXTRA_URL_TO_DOWNLOAD, ftpFolderURL);
            intent.putExtra(DownloadService.EXTRA_RECEIVER, mReceiver);
            intent.putExtra(DownloadService.EXTRA_FILE_PATH_DOWNLOAD, fileToDownload.getAbsolutePath());
            // The row position travels with the request and comes back in each result bundle, so
            // onReceiveResult knows which item to update.
            intent.putExtra(DownloadService.EXTRA_FILE_POSITION_DOWNLOAD, position);
            // Desired directory path is passed down to the service
            intent.putExtra(DownloadService.EXTRA_FILE_PATH_SAVE, desiredContentDirPath);
            mContext.startService(intent);
        }
    }

    ;

    /**
     * Binds a new progress runnable to this row's bar and text and shows zero before the download,
     * or the permission request, begins.
     */
    private void startAutoDownloadFile(ViewTag vTag) {
        FileLog.d(TAG, "Tour content download started .. refresh view ");
        mDownloadProgressRunnable = new DownloadProgressRunnable(vTag.progress, vTag.progressText);
        updateProgress(0, 0, null);
        startDownloadFile(vTag.position, vTag.title);
    }

    /**
     * If permissions are missing, remembers the tour and position and asks with request code 105
     * instead of downloading; otherwise the download starts at once.
     */
    private void startDownloadFile(int position, String name) {
        ArrayList<String> permissions = getPendingPermissions();
        if (!permissions.isEmpty()) {
            String[] permissionArray = permissions.toArray(new String[permissions.size()]);
            mStartDownloadPosition = position;
            mStartDownloadTourName = name;
            ActivityCompat.requestPermissions(mContext, permissionArray, 105);
        } else {
            startActualFileDownload(position, name);
        }
    }

    /**
     * Runs on the UI thread and shows the latest progress numbers in the row it is bound to. The
     * download fills the first half of the bar and the step that sends a process string fills the
     * second half.
     */
    private class DownloadProgressRunnable implements Runnable {
        private SeekBar mProgressUpdater;
        private TextView mCurrentProgressUpdate;
        private String mProcessString;
        private long mTotalSize;
        private long mCurrentProgress;
        private long mProgressPercentage;

        /**
         * Either view may later be swapped or set to null by setupView when rows are recycled.
         */
        private DownloadProgressRunnable(SeekBar progressBar, TextView progressText) {
            mProgressUpdater = progressBar;
            mCurrentProgressUpdate = progressText;
        }

        @Override
        public void run() {
            // A null bar means the row this runnable drew into now shows another tour, so the
            // update is dropped.
            if (mProgressUpdater != null) {
                mProgressUpdater.setMax(100);
                mProgressUpdater.setVisibility(View.VISIBLE);
                // With no process string, a total of zero leaves the percentage at its earlier
                // value, which is what the 0,0 reset calls produce.
                if (TextUtils.isEmpty(mProcessString)) {
                    if (mTotalSize > 0) {
                        // We need 2 separate total files size. First for actual download
                        //and then for zip extraction
                        this.totalFileSize = mTotalSize;
                        // Download half: 30 MB done out of 60 MB gives 50 * 30 / 60 = 25 percent.
                        mProgressPercentage = getCurrentProgressPercentage(true);
                    }
                } else {
                    // Second half: 30 out of 60 gives 25 + 50 = 75, and a finished step gives 100.
                    mProgressPercentage = getCurrentProgressPercentage(false);
                }
                mCurrentProgressUpdate.setText(
                        mContext.getResources().getString(
                                R.string.download_screen_progress_text,
                                mProgressPercentage, getTotalSizeInMB()));
                // The bar's maximum was set to 100 above, so the percentage is used as the bar
                // value without scaling.
                mProgressUpdater.setProgress((int) mProgressPercentage);
            }
        }

        /**
         * The flag chooses the half: true maps progress to 0 to 50 and false to 50 to 100; both
         * use integer division, so results round down.
         */
        private long getCurrentProgressPercentage(boolean isDownloadCompleted) {

            long mCurrentProgressPercentage;
            if (isDownloadCompleted)
                mCurrentProgressPercentage = (50 * mCurrentProgress) / mTotalSize;
            else
                mCurrentProgressPercentage = (50 * mCurrentProgress) / mTotalSize + 50;

            FileLog.d(TAG, "mProgressPercentage :" + mCurrentProgressPercentage + " Current Progress :" + mCurrentProgress + " Total Size :" + mTotalSize);
            return mCurrentProgressPercentage;
        }

        /**
         * Holds the download size only; it is kept during the second half, so the size text still
         * shows the download size.
         */
        private long totalFileSize;

        private long getTotalSizeInMB() {
            // Integer division by 1024 * 1024, so 157286400 bytes reads as 150 and anything under
            // one such unit reads as 0.
            return totalFileSize / 1048576L;
        }

        /**
         * Stores the numbers only; the views are updated only when run() is executed.
         */
        private void setParams(long totalSize, long currentProgress, String processString) {
            mTotalSize = totalSize;
            mCurrentProgress = currentProgress;
            mProcessString = processString;
        }
    }

    /**
     * Can be called from any thread because the view work is posted to the UI thread.
     * mDownloadProgressRunnable must already exist, and nothing is drawn unless the host is a
     * DownloadToursPopupActivity.
     */
    private void updateProgress(long currentProgress, long totalSize, String processString) {
        mDownloadProgressRunnable.setParams(totalSize, currentProgress, processString);
        if (mContext instanceof DownloadToursPopupActivity) {
            mContext.runOnUiThread(mDownloadProgressRunnable);
        }
    }

    /**
     * Tag put on a row's clickable views so onClick knows the row position, the label used to find
     * and download the tour, and the display label used in popups; downloaded rows leave the
     * progress views null.
     */
    public class ViewTag {
        public ViewTag(int pos, SeekBar bar, TextView text, String titleKey, String titleDisplayKey) {
            position = pos;
            progress = bar;
            title = titleKey;
            progressText = text;
            displayTitle = titleDisplayKey;
        }

        public ViewTag() {
        }

        int position = -1;
        SeekBar progress = null;
        String title = null;
        TextView progressText = null;
        String displayTitle = null;
    }

    /**
     * Both tracking helpers assume the application object is a SmartMansionApplication and return
     * what its instrumentation reports.
     */
    protected boolean sendClickEventTracking(String category, String action) {
        return ((SmartMansionApplication) mContext.getApplicationContext()).getInstrumentation().buttonClick(category, action);
    }

    protected boolean sendEventTracking(String category, String action) {
        return ((SmartMansionApplication) mContext.getApplicationContext()).getInstrumentation().event(category, action);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        FileLog.d(TAG, " onClick called " + id);
        // The click handler for this control opens the tour, or downloads it first, after the
        // permission check. The target is stored in fields because the permission request may
        // finish after this call.
        if (id == R.id.delete_content_text) {
            ViewTag holder = (ViewTag) v.getTag();
            mStartDownloadTourName = holder.title;
            mStartDownloadPosition = holder.position;
            checkPermissionAndGoToTour();
        } else if (id == R.id.delete_content_button) {
            sendClickEventTracking("Delete Tour", "Delete Tour");
            ViewTag holder = (ViewTag) v.getTag();
            // A missing tag or label skips the popup, but the click has already been tracked.
            if (holder != null && holder.title != null && DownloadToursPopupActivity.class.isInstance(mContext)) {
                showDeleteConfirmationPopup(holder.displayTitle, holder.title, holder.position);
            }
        } else if (id == R.id.mansion_list_item_download_text) {
            FileLog.d(TAG, "Tour content download started .. refresh view ");
            ViewTag holder = (ViewTag) v.getTag();
            sendClickEventTracking(holder.title, holder.title);
            startDownloadFile(holder.position, holder.title);
        }
    }

    ;

    /**
     * Only broadcasts a stop to the service. The rows are reset later, when the service reports an
     * error, which the silent flag keeps from showing a popup.
     */
    public void stopDownloadFile(int position) {
        isSilentFailure = true;
        Intent i = new Intent();
        i.setAction(DownloadService.StopReceiver.ACTION_STOP);
        // Fire the broadcast with intent packaged
        mContext.sendBroadcast(i);
    }

    public void refreshView(boolean isTourDeleted, int position) {
        // only acts when the tour was deleted
        if (isTourDeleted) {
            // Resets the deleted row to downloadable.
            mListData.get(position).setTourDownloaded(false);
            mListData.get(position).setTourDownloading(false);
            mListData.get(position).setTourDownloadingDisabled(false);
            // If another tour is still downloading, the deleted row is blocked again so a second
            // download cannot start next to it.
            for (int i = 0; i < mListData.size(); i++) {
                if (mListData.get(i).isTourDownloading()) {
                    mListData.get(position).setTourDownloadingDisabled(true);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void refreshView() {
        notifyDataSetChanged();
    }

    ;

	/* (non-Javadoc)
     * @see com.belritix.smartmansions.service.DownloadResultReceiver.Receiver#onReceiveResult(int, android.os.Bundle)
	 */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            // Expected bundle: a progress array of current then total, as decimal strings that
            // must fit in an int, plus an optional process string that selects the second half of
            // the bar.
            case DownloadService.STATUS_RUNNING:
                // download progress
                String[] downloadProgressArray = resultData.getStringArray(DownloadService.EXTRA_BUNDLE_PROGRESS);
                String processString = resultData.getString(DownloadService.EXTRA_BUNDLE_PROCESS);
                if (!TextUtils.isEmpty(processString) && downloadProgressArray != null) {
                    // The process string branch does not check the array entries for null, unlike
                    // the branch below.
                    updateProgress(Integer.parseInt(downloadProgressArray[0]), Integer.parseInt(downloadProgressArray[1]), processString);
                } else if (downloadProgressArray != null && downloadProgressArray[0] != null && downloadProgressArray[1] != null) {
                    updateProgress(Integer.parseInt(downloadProgressArray[0]), Integer.parseInt(downloadProgressArray[1]), null);
                }
                this.isDownloadInProgress = true;
                break;
            // Unblocks every row and marks the reported one downloaded before the activity hears
            // about it, so a redraw started by downloadComplete already shows the final state.
            case DownloadService.STATUS_FINISHED:
                this.isDownloadInProgress = false;
                int position = -1;
                // Download finished successfully
                if (resultData != null) {
                    position = resultData.getInt(DownloadService.EXTRA_FILE_POSITION_DOWNLOAD);
                    if (mProgressText != null) {
                        if (resultData.getString(DownloadService.EXTRA_BUNDLE_PROCESS) != null)
                            mProgressText.setText(resultData.getString(DownloadService.EXTRA_BUNDLE_PROCESS));
                    }
                    enableTourDownloading(position, mListData, true);
                    toggleTourDownloadingCancel(false);
                    notifyDataSetChanged();
                }
                if (DownloadToursPopupActivity.class.isInstance(mContext)) {
                    // Without a bundle the position stays -1, and this check is all that guards
                    // the list lookup.
                    if (mListData != null && mListData.size() > position) {
                        DownloadTourListItem tour = mListData.get(position);
                        ((DownloadToursPopupActivity) mContext).downloadComplete(tour.getListItemLabel());
                    }
                }
                break;
            // Makes the cancel control visible and turns the reported row into a progress row.
            case DownloadService.STATUS_STARTED:
                // tour download started
                toggleTourDownloadingCancel(true);
                if (resultData != null) {
                    // set the tour is downloading.
                    int index = resultData.getInt(DownloadService.EXTRA_FILE_POSITION_DOWNLOAD);
                    this.isDownloadInProgress = true;
                    mListData.get(index).setTourDownloading(true);
                    notifyDataSetChanged();
                }
                break;
            // Puts the progress back to zero and unblocks all rows with the reported one not
            // downloaded; a missing bundle leaves the position at -1.
            case DownloadService.STATUS_ERROR:
                // Here reset all the views.
                updateProgress(0, 0, null);
                int pos = -1;
                if (resultData != null) {
                    pos = resultData.getInt(DownloadService.EXTRA_FILE_POSITION_DOWNLOAD);
                }
                // A stop from stopDownloadFile ends here without a popup and clears the flag, so
                // the next real error is shown.
                if (isSilentFailure == false) {
                    // Handle the error
                    showFailurePopup();
                } else {
                    isSilentFailure = false;
                }
                this.isDownloadInProgress = false;
                enableTourDownloading(pos, mListData, false);
                toggleTourDownloadingCancel(false);
                notifyDataSetChanged();
                break;
        }
    }


    /**
     * Cached child views of one inflated row, kept in the row's tag. mListPosition is updated on
     * every bind because rows are recycled.
     */
    static class ViewHolder {
        TextView mMansionName;
        Button mDownloadText;
        RelativeLayout mDeleteContentLayout;
        ImageView mDeleteTourButton;
        Button mDeleteTourText;
        LinearLayout mProgressLayout;
        SeekBar mDownloadProgressBar;
        TextView mDownloadProgressText;
        int mListPosition;
    }

    /**
     * Shows the black, clickable download control and hides the progress and downloaded layouts.
     * The tag carries this row's progress views, which a download started from it will update.
     */
    public void setDownloadView(int position, ViewHolder mViewHolder) {
        mViewHolder.mDownloadText.setTextColor(mContext.getResources().getColor(R.color.solid_black));
        mViewHolder.mDownloadText.setClickable(true);
        mViewHolder.mDownloadText.setVisibility(View.VISIBLE);
        mViewHolder.mProgressLayout.setVisibility(View.GONE);
        mViewHolder.mDeleteContentLayout.setVisibility(View.GONE);

        FileLog.d(TAG, " setDownloadView for \t" + mViewHolder.mListPosition + "\t" + mViewHolder.mDownloadProgressBar + "\t" + mViewHolder.mDownloadProgressText + "\t" + mListData.get(mViewHolder.mListPosition).getListItemLabel());
        DownloadTourListItem item = mListData.get(mViewHolder.mListPosition);
        // Tags use the position argument while the item is looked up by mListPosition; getView
        // passes the same value for both.
        mViewHolder.mDownloadText.setTag(new ViewTag(position, mViewHolder.mDownloadProgressBar, mViewHolder.mDownloadProgressText, item.getListItemLabel(), item.getListItemDisplayLabel()));
        mViewHolder.mMansionName.setClickable(true);
        mViewHolder.mDeleteTourText.setClickable(true);
        mViewHolder.mMansionName.setTag(new ViewTag(position, mViewHolder.mDownloadProgressBar, mViewHolder.mDownloadProgressText, item.getListItemLabel(), item.getListItemDisplayLabel()));
    }

    public void setDownloadingPosition(int position) {
        FileLog.d(TAG, "setDownloadingPosition " + position);
        mDownloadingPosition = position;
    }

    public int getDownloadingPosition() {
        FileLog.d(TAG, "getDownloadingPosition ");
        return mDownloadingPosition;
    }

    /**
     * Shows the open and delete controls. When the tour is disabled, because another download is
     * running, the open control and the name are not clickable and the open control is greyed.
     */
    public void setDownloadedView(ViewHolder mViewHolder, boolean isTourEnabled) {
        mViewHolder.mDownloadText.setVisibility(View.GONE);
        mViewHolder.mDeleteContentLayout.setVisibility(View.VISIBLE);
        mViewHolder.mProgressLayout.setVisibility(View.GONE);

        DownloadTourListItem item = mListData.get(mViewHolder.mListPosition);
        mViewHolder.mDeleteTourButton.setTag(new ViewTag(mViewHolder.mListPosition, null, null, item.getListItemLabel(), item.getListItemDisplayLabel()));
        mViewHolder.mMansionName.setClickable(isTourEnabled);
        mViewHolder.mMansionName.setTag(new ViewTag(mViewHolder.mListPosition, null, null, item.getListItemLabel(), item.getListItemDisplayLabel()));
        mViewHolder.mDeleteTourText.setClickable(isTourEnabled);
        mViewHolder.mDeleteTourText.setEnabled(isTourEnabled);
        if (!isTourEnabled) {
            mViewHolder.mDeleteTourText.setTextColor(mContext.getResources().getColor(R.color.solid_grey_xlight));
        } else {
            mViewHolder.mDeleteTourText.setTextColor(mContext.getResources().getColor(R.color.solid_black));
        }
        mViewHolder.mDeleteTourText.setTag(new ViewTag(mViewHolder.mListPosition, null, null, item.getListItemLabel(), item.getListItemDisplayLabel()));

    }

    /**
     * Hides the other controls, shows the progress layout starting at "0 %", and turns off clicks
     * on the name and open control while the download runs.
     */
    public void setDownloadingView(ViewHolder mViewHolder) {
        mViewHolder.mDownloadText.setVisibility(View.GONE);
        mViewHolder.mDeleteContentLayout.setVisibility(View.GONE);
        mViewHolder.mDownloadProgressText.setText("0 %");
        mViewHolder.mProgressLayout.setVisibility(View.VISIBLE);
        mViewHolder.mMansionName.setClickable(false);
        mViewHolder.mDeleteTourText.setClickable(false);
    }

    public boolean isDownloadInProgress() {
        return isDownloadInProgress;
    }

    /**
     * The key is the fixed prefix, an underscore and the tour label, so "tourA" gives
     * "valid_password_already_entered_tourA". A missing manager or key reads as false.
     */
    protected boolean getTourPasswordEntryPreference(String tourName) {
        String passwordPreference = "valid_password_already_entered".concat("_").concat(tourName);
        return mSharedPreferencesManager != null && mSharedPreferencesManager.getBoolean(passwordPreference, false);
    }

    /**
     * Writes to the same key as the getter and commits at once; with no manager nothing is stored.
     */
    protected void setTourPasswordEntryPreference(boolean valid, String tourName) {
        String passwordPreference = "valid_password_already_entered".concat("_").concat(tourName);

        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager.putBoolean(passwordPreference, valid);
            mSharedPreferencesManager.commit();
        }
    }

    /**
     * Chooses the row state by flag priority: blocked first, then downloading, then not
     * downloaded, then downloaded. After that it keeps the shared progress runnable attached to
     * the row that shows the downloading position.
     */
    public void setupView(int position, ViewHolder mViewHolder, DownloadTourListItem mListItem) {
        // Bind data with view holder
        mViewHolder.mMansionName.setText(mListItem.getListItemDisplayLabel());
        mViewHolder.mMansionName.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(mListItem.getListItemIconRes()), null, null, null);
        mViewHolder.mMansionName.setCompoundDrawablePadding(mContext.getResources().getDimensionPixelSize(R.dimen.compound_drawable_padding));

        System.out.println("Coming here to setup view");


		// Blocked rows keep a visible but greyed download control that ignores clicks.
		if (mListItem.isTourDownloadingDisabled()) {
			System.out.println("Coming here to disable downloading");

			// set state as disabled
			mViewHolder.mDownloadText.setVisibility(View.VISIBLE);
			mViewHolder.mDownloadText.setTextColor(mContext.getResources().getColor(R.color.solid_grey_xlight));
			mViewHolder.mDownloadText.setClickable(false);
			mViewHolder.mDeleteContentLayout.setVisibility(View.GONE);
			mViewHolder.mProgressLayout.setVisibility(View.GONE);
		} else if (mListItem.isTourDownloading()) {
			System.out.println("Coming here to enable downloading progress");

			// set state as downloading
			setDownloadingView(mViewHolder);
		} else if (!mListItem.isTourDownloaded()) {
            // Only the first bind of the auto start row triggers the download.
            if (mStartAutodownload && (position == mStartAutodownloadPosition)) {
                // start downloading by itself
                ViewTag vTag = new ViewTag(position, mViewHolder.mDownloadProgressBar, mViewHolder.mDownloadProgressText, mListItem.getListItemLabel(), mListItem.getListItemDisplayLabel());
                setDownloadView(position, mViewHolder);
                // Disables the other rows even when the download is waiting for permissions and
                // has not started yet. Done first, so a tour without a download path leaves them
                // enabled.
                disableTourDownloading(vTag.position, mListData);
                // Passes through the same permission check as a manual tap, so the download may
                // wait for a 105 permission result.
                startAutoDownloadFile(vTag);
                mStartAutodownload = false;

            } else {
                System.out.println("Coming here to enable download");

                // set state as downloadable
                setDownloadView(position, mViewHolder);
            }
		} else {
			System.out.println("Coming here to show download done");

			// state as downloaded
			setDownloadedView(mViewHolder, !mListItem.isTourDisabled());
		}

        // First bind of the downloading row since the runnable was cleared: a new one is made for
        // this row's views and reset to zero.
        if ((position == mDownloadingPosition) && (mDownloadProgressRunnable == null)) {
            mDownloadProgressRunnable = new DownloadProgressRunnable(mViewHolder.mDownloadProgressBar, mViewHolder.mDownloadProgressText);
            updateProgress(0, 0, null);
        } else if ((position == mDownloadingPosition) && (mDownloadProgressRunnable != null)) {
            FileLog.e(TAG, "Downloading position :" + mDownloadingPosition + "List position :" + position);
            // Handle when download shifts. Note : download position in lst seems to shift whenever there is data change.
            // As a result referenced made in runnable was NOT updating the progress.
            mDownloadProgressRunnable.mProgressUpdater = this.mViewHolder.mDownloadProgressBar;
            mDownloadProgressRunnable.mCurrentProgressUpdate = this.mViewHolder.mDownloadProgressText;
        } else if ((mDownloadProgressRunnable != null) && (position != mDownloadingPosition)) {
            FileLog.e(TAG, "Downloading position :" + mDownloadingPosition + "List position :" + position);
            this.mViewHolder.mDownloadProgressBar.setProgress(0);
            if (mDownloadProgressRunnable.mProgressUpdater == this.mViewHolder.mDownloadProgressBar) {
                mDownloadProgressRunnable.mProgressUpdater = null;
            }
            if (mDownloadProgressRunnable.mCurrentProgressUpdate == this.mViewHolder.mDownloadProgressText) {
                mDownloadProgressRunnable.mCurrentProgressUpdate = null;
            }
        }	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// Counts mListData rather than the list handed to the superclass, so the count follows
		// setListData.
		return mListData.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int mListPosition, View view, ViewGroup mParentView) {
		// Rows are inflated once and then recycled. The holder in the view's tag avoids repeated
		// findViewById calls, and this adapter is the click listener for every control.
		mListItem = mListData.get(mListPosition);

		if (view == null) {
			//Inflate the UI
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.download_content_list_item, mParentView, false);

            mViewHolder = new ViewHolder();
            mViewHolder.mMansionName = (TextView) view.findViewById(R.id.mansion_list_item_text);
            TypefaceUtils.setTypeFace(mViewHolder.mMansionName, Typeface.NORMAL);
            mViewHolder.mMansionName.setOnClickListener(this);
            mViewHolder.mDownloadText = (Button) view.findViewById(R.id.mansion_list_item_download_text);
            mViewHolder.mDownloadText.setOnClickListener(this);
            TypefaceUtils.setTypeFace(mViewHolder.mDownloadText, Typeface.NORMAL);
            mViewHolder.mDeleteContentLayout = (RelativeLayout) view.findViewById(R.id.mansion_content_delete_layout);
            // set delete button listener.
            mViewHolder.mDeleteTourButton = (ImageView) view.findViewById(R.id.delete_content_button);
            mViewHolder.mDeleteTourButton.setOnClickListener(this);
            mViewHolder.mDeleteTourText = (Button) view.findViewById(R.id.delete_content_text);
            mViewHolder.mDeleteTourText.setOnClickListener(this);
            TypefaceUtils.setTypeFace(mViewHolder.mDeleteTourText, Typeface.NORMAL);
            mViewHolder.mProgressLayout = (LinearLayout) view.findViewById(R.id.mansion_content_downloading_progress);
            mViewHolder.mDownloadProgressBar = (SeekBar) view.findViewById(R.id.progress_bar);
            mViewHolder.mDownloadProgressText = (TextView) view.findViewById(R.id.progress_bar_progress_text);
            TypefaceUtils.setTypeFace(mViewHolder.mDownloadProgressText, Typeface.NORMAL);

            mViewHolder.mListPosition = mListPosition;

            // store the holder with the view.
			view.setTag(mViewHolder);

			FileLog.d(TAG, "Progress bar initialized mDownloadProgressBar :" + mViewHolder.mDownloadProgressBar.getId());
		} else {
			mViewHolder = (DownloadToursListAdapter.ViewHolder) view.getTag();
			// A recycled view may now show a different position, so the holder's position is
			// updated before the row is redrawn.
			mViewHolder.mListPosition = mListPosition;
		}

        setupView(mListPosition, mViewHolder, mListItem);
		mListItem = null;
		return view;
	}

	/**
	 * Clears the old list before taking the new one, so passing the list already held leaves the
	 * adapter empty; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setListData(ArrayList<DownloadTourListItem> mListData) {
		if(this.mListData != null) {
			this.mListData.clear();
		}
		this.mListData = mListData;
	}

	/**
	 * The chosen row is marked downloading. Every other row is blocked from downloading if it has
	 * no content, or disabled if it is already downloaded. A null entry goes through the chosen
	 * row branch and so changes only the chosen row.
	 */
	public void disableTourDownloading(int position, ArrayList<DownloadTourListItem> mListData) {
		for (int i = 0; i < mListData.size(); i++) {
			if((i == position) || (mListData.get(i) == null)) {
				mListData.get(position).setTourDownloading(true);
			} else {
				if(!mListData.get(i).isTourDownloaded()){
					mListData.get(i).setTourDownloadingDisabled(true);
				} else {
					mListData.get(i).setTourDisabled(true);
				}
			}
		}
	}

	/**
	 * Reverses disableTourDownloading: the chosen row leaves the downloading state with its
	 * downloaded flag set from the result, other rows without content are unblocked, and
	 * downloaded rows are enabled again.
	 */
	public void enableTourDownloading(int position, ArrayList<DownloadTourListItem> mListData, boolean isDownloadSuccessful) {
		for (int i = 0; i < mListData.size(); i++) {
			DownloadTourListItem itemForEnabling = mListData.get(i);
			if((i == position) || (itemForEnabling == null)) {
				mListData.get(position).setTourDownloaded(isDownloadSuccessful);
				itemForEnabling.setTourDownloadingDisabled(false);
				itemForEnabling.setTourDownloading(false);
			} else {
				if(!itemForEnabling.isTourDownloaded()) {
					itemForEnabling.setTourDownloadingDisabled(false);
					itemForEnabling.setTourDownloading(false);;
					itemForEnabling.setTourDownloaded(false);
				} else  {
					itemForEnabling.setTourDisabled(false);
				}
			}
		}
	}

    /**
     * Needs the host to be a DownloadToursPopupActivity; any other non-null activity makes the
     * cast throw.
     */
    public void toggleTourDownloadingCancel(boolean isTourDownloading) {
        if(mContext != null) {
            int visiblity = View.GONE;
            if (isTourDownloading) {
                visiblity = View.VISIBLE;
            }
            ((DownloadToursPopupActivity) mContext).toggleDownloadCancel(visiblity);
        }
    }


	/**
	 * Uses the tour and position stored by onClick or by the permission flow. If the tour's
	 * content is available it opens the tour; otherwise it starts the download, which may itself
	 * ask for permissions with request code 105.
	 */
	public void goToTour() {
		FileLog.d(TAG, "goToTour ");
        String tourName = mStartDownloadTourName;
        int index = mStartDownloadPosition;
		FileLog.d(TAG, "goToTour called with mStartDownloadTourName " + mStartDownloadTourName + " And mStartDownloadPosition " + mStartDownloadPosition);
		DownloadToursPopupActivity downloadActivity = (DownloadToursPopupActivity) mContext;
        // open the tour if its content is available, otherwise start downloading it
        if(downloadActivity.isContentAvailable(tourName)) {
            downloadActivity.goToTour(tourName);
        } else {
            FileLog.d(TAG, "Tour content download started .. refresh view ");
            startDownloadFile(index, tourName);
        }
	}

}
