/*
 * Downloads one file per queued intent on the IntentService worker thread and then unzips it. The
 * URL, paths, result receiver and list position come from the intent extras. onHandleIntent starts
 * a FileDownloadTask whose two listeners set shared volatile flags, and it polls them once a
 * second until isDownloadInProgress clears. On success AssetManagerUtil unzips the file, and the
 * callback from initCallback reports to the receiver and refreshes mansion data. Every step
 * updates one notification through a shared builder and NOTIFICATION_ID. A broadcast picked up by
 * StopReceiver sets a flag that makes the polling loop cancel the task.
 */
package com.belritix.smartmansions.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.tools.AbstractGuiCallback;
import com.belritix.smartmansions.tools.GuiCallback;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;

public class DownloadService extends IntentService {

	public static final String TAG = "DownloadService";
	/**
	 * The first four EXTRA_* keys, plus EXTRA_FILE_POSITION_DOWNLOAD, are read from the starting
	 * intent. The EXTRA_BUNDLE_* keys label the Bundle values sent to the ResultReceiver.
	 */
	public static final String EXTRA_RECEIVER = "receiver";
	public static final String EXTRA_URL_TO_DOWNLOAD = "fileftpurl";
	public static final String EXTRA_FILE_PATH_DOWNLOAD = "filepath";
	public static final String EXTRA_FILE_PATH_SAVE = "savepath";
	public static final String EXTRA_BUNDLE_ERROR = "error";
	public static final String EXTRA_BUNDLE_PROGRESS = "progress";
	public static final String EXTRA_BUNDLE_SUCCESS = "success";
	public static final String EXTRA_BUNDLE_PROCESS = "process";
	public static final String EXTRA_BUNDLE_EXCEPTION = "exception";
	public static final String EXTRA_FILE_POSITION_DOWNLOAD = "filepositioninlist";
	/**
	 * Result codes sent to the receiver: STARTED when the task starts, RUNNING for download and
	 * unzip progress, FINISHED only after a successful unzip, and ERROR for download failure,
	 * abort or unzip error.
	 */
	public static final int STATUS_STARTED = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_FINISHED = 2;
	public static final int STATUS_ERROR = 3;
	protected SharedPreferencesManager mSharedPreferencesManager = null;
	protected FileDownloadTask mDownloadNowTask = null;
	protected ResultReceiver mCallback = null;
	/**
	 * Bytes received so far, summed across transferred() calls; reset to 0 for each intent.
	 */
	protected long count = 0;
	protected long fileSize = 0;
	/**
	 * Set true for each intent so the polling loop in onHandleIntent waits even before the task's
	 * started() callback runs.
	 */
	protected volatile boolean isDownloadInProgress = true;
	/**
	 * Read after polling ends to choose between unzipping and the failure path.
	 */
	protected volatile boolean mDownloadStatus = false;
	/**
	 * List position echoed in bundles so the receiver can tell which item is reported; -1 when the
	 * extra is absent.
	 */
	protected int mFilePosition = -1;
	/**
	 * Volatile because the broadcast callback sets it while the worker thread's loop reads it.
	 */
	private volatile boolean stop = false;
	private StopReceiver stopReceiver = null;

	protected WakeLockHelper mWifiLockHelper;
	protected NotificationCompat.Builder mBuilder;
	public static final int NOTIFICATION_ID = 100;
	protected NotificationManager mNotificationManager;

	/**
	 * Only raises the flag; the polling loop does the cancelling within about one sleep interval.
	 */
	public class StopReceiver extends BroadcastReceiver {

		public static final String ACTION_STOP = "stop";

		@Override
		public void onReceive(Context context, Intent intent) {
			stop = true;
		}

	}

	private void handleDownloadStartedNotification() {
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Determinate bar: the first argument is the maximum and the second the current value.
	 */
	private void handleDownloadProgressNotification(int totalFileSize, int downloadedSize) {
		mBuilder.setProgress(totalFileSize, downloadedSize, false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Passing 0, 0 removes the progress bar from the notification.
	 */
	private void handleDownloadSuccessNotification() {
		mBuilder.setContentText(this.getResources().getString(R.string.download_notification_complete_text)).setProgress(
		        0, 0, false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	private void handleDownloadFailureNotification() {
		mBuilder.setContentText(this.getResources().getString(R.string.download_notification_failure_text)).setProgress(
		        0, 0, false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Reuses the same builder and id, so the unzip status replaces the download notification
	 * rather than adding a second one.
	 */
	private void handleUnzipProgressNotification(int totalFileSize, int unzipSize) {
		mBuilder.setContentTitle(this.getResources().getString(R.string.unzip_notification_text)).setContentText(
		        this.getResources().getString(R.string.unzip_notification_progress_text)).setSmallIcon(
		        R.drawable.icon_launcher);
		mBuilder.setProgress(totalFileSize, unzipSize, false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * handleDownloadSuccessNotification then overwrites the text, so the last text shown is the
	 * download-complete one.
	 */
	private void handleUnzipSuccessNotification() {
		mBuilder.setContentText(this.getResources().getString(R.string.unzip_notification_complete_text)).setProgress(0,
		        0, false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		handleDownloadSuccessNotification();
	}

	private void handleUnzipFailureNotification() {
		mBuilder.setContentText(this.getResources().getString(R.string.unzip_notification_failure_text)).setProgress(0,
		        0, false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	public DownloadService() {
		// The name passed to IntentService names its worker thread.
		super(DownloadService.class.getName());

	}

	/**
	 * Called only after a successful download; the outcome arrives through the callback from
	 * initCallback, not through a return value.
	 */
	public void startFileUnzip(String filePathToUnzip, String savePath) {
		FileLog.d(TAG, "startFileUnzip start ");
		AssetManagerUtil mAssetManager = new AssetManagerUtil(getApplicationContext());
		mAssetManager.unzipMansionAssets(initCallback(), filePathToUnzip, savePath);
	}

	/**
	 * One Bundle is reused for every callback of an unzip, so keys set by earlier calls stay in
	 * it.
	 */
	private GuiCallback<String> initCallback() {
		FileLog.d(TAG, "initCallback()");
		return new AbstractGuiCallback<String>() {
			private static final String LOG_TAG = "SmartMansionApplication.callback";
			Bundle bundle = new Bundle();
			// The unzip ends on the main thread, possibly after the next intent has set the fields,
			// so this intent's receiver and position are kept here.
			final ResultReceiver callback = mCallback;
			final int filePosition = mFilePosition;

			@Override
			public boolean onError(Exception e) {
				FileLog.d(LOG_TAG, "onError()");
				handleUnzipFailureNotification();
				// Clears the persisted in-progress flag and stores this intent's position.
				handleDownloadCompletionPrefs(false, filePosition);
				bundle.putString(EXTRA_BUNDLE_ERROR, e.getLocalizedMessage());
				bundle.putInt(EXTRA_FILE_POSITION_DOWNLOAD, filePosition);
				callback.send(STATUS_ERROR, bundle);
				return false;
			}

			@Override
			public void onProgress(Object progressCount, Object progressSize) {
				// Only the count goes to the superclass. The unzip code must pass Long values, or
				// the casts below throw ClassCastException.
				super.onProgress(progressCount);
				FileLog.d(LOG_TAG, "onProgress()");
				long count = (Long) progressCount;
				long size = (Long) progressSize;
				handleUnzipProgressNotification((int) size, (int) count);
				bundle.putStringArray(EXTRA_BUNDLE_PROGRESS, new String[] { String.valueOf(count),
				        String.valueOf(size) });
				bundle.putString(EXTRA_BUNDLE_PROCESS, "unzip in progress...");
				callback.send(STATUS_RUNNING, bundle);
			}

			@Override
			public void onSuccess(String result) {
				FileLog.d(LOG_TAG, "onSuccess()" + result);
				bundle.putString(EXTRA_BUNDLE_SUCCESS, result);
				bundle.putInt(EXTRA_FILE_POSITION_DOWNLOAD, filePosition);
				bundle.putString(EXTRA_BUNDLE_PROCESS, "unzip complete");
				((SmartMansionApplication) getApplication()).getSmartMansionApp().updateMansionData();
				handleUnzipSuccessNotification();
				handleDownloadCompletionPrefs(false, filePosition);
				callback.send(STATUS_FINISHED, bundle);
			}
		};
	}

	/**
	 * Task-level states: Started reports STARTED with the position. Stopped ends polling, and
	 * counts as success only when param is non-null. Failed and Aborted send ERROR but leave
	 * isDownloadInProgress unchanged, so the loop's exit depends on other callbacks.
	 */
	DownloadFileListener downloadFileListener = new DownloadFileListener() {

		@Override
		public void onDownloadProcessStatusChanged(DownloadFileListener.State state, Object param) {
			Bundle bundle = new Bundle();
			switch (state) {
				case Started:
					bundle.putInt(EXTRA_FILE_POSITION_DOWNLOAD, mFilePosition);
					mCallback.send(STATUS_STARTED, bundle);
					break;
				case Stopped:
					if (param != null) {
						bundle.putString(EXTRA_BUNDLE_SUCCESS, (String) param);
						mDownloadStatus = true;
						isDownloadInProgress = false;
					} else {
						mDownloadStatus = false;
						isDownloadInProgress = false;
					}
					break;
				case Failed:
					mDownloadStatus = false;
					// Failed and Aborted expect param to be an Exception; any other type makes the
					// cast throw.
					bundle.putString(EXTRA_BUNDLE_ERROR, ((Exception) param).getLocalizedMessage());
					bundle.putInt(EXTRA_FILE_POSITION_DOWNLOAD, mFilePosition);
					mCallback.send(STATUS_ERROR, bundle);
					break;
				case Aborted:
					mDownloadStatus = false;
					bundle.putString(EXTRA_BUNDLE_EXCEPTION, ((Exception) param).getLocalizedMessage());
					bundle.putInt(EXTRA_FILE_POSITION_DOWNLOAD, mFilePosition);
					mCallback.send(STATUS_ERROR, bundle);
					break;
				default:
					break;
			}

		}
	};

	/**
	 * Byte-level callbacks. completed, aborted and failed each end polling and release the Wi-Fi
	 * lock taken in downloadFile.
	 */
	DataTransferListener dataTransferListener = new DataTransferListener() {

		Bundle bundle = new Bundle();
		int counter = 0;

		@Override
		public void completed() {
			isDownloadInProgress = false;
			mDownloadStatus = true;
			mWifiLockHelper.release();
			FileLog.d(TAG, " Downloaded completed !!!");
		}

		@Override
		public void transferred(int byteCount) {
			count += byteCount;
			bundle.putStringArray(EXTRA_BUNDLE_PROGRESS, new String[] { String.valueOf(count),
			        String.valueOf(fileSize) });
			bundle.putInt(EXTRA_FILE_POSITION_DOWNLOAD, mFilePosition);
			FileLog.d(TAG, "transferred ... total :" + count + " in last call :" + byteCount);
			counter++;
			// The notification is refreshed on every fifth call while the receiver hears every
			// call. Calls one to four only send, the fifth also updates the bar, and the counter
			// returns to 0.
			if (counter == 5) {
				handleDownloadProgressNotification((int) fileSize, (int) count);
				counter = 0;
			}
			mCallback.send(STATUS_RUNNING, bundle);
		}

		@Override
		public void aborted() {
			isDownloadInProgress = false;
			mDownloadStatus = false;
			mWifiLockHelper.release();
			FileLog.d(TAG, "Downloaded aborted ...");
		}

		@Override
		public void failed() {
			isDownloadInProgress = false;
			mDownloadStatus = false;
			mWifiLockHelper.release();
			FileLog.d(TAG, " Download failed ...");
		}

		@Override
		public void started() {
			// The task's total size becomes the denominator sent in every progress message and
			// shown in the notification.
			fileSize = mDownloadNowTask.getFileSize();
			isDownloadInProgress = true;
			FileLog.d(TAG, " Download Started ... for file size :" + fileSize);
			handleDownloadStartedNotification();
		}

	};

	/**
	 * Acquires the lock before the task starts; one of the listener's terminal callbacks releases
	 * it.
	 */
	public void downloadFile(String urlToDownload, String filePathToDownload, ResultReceiver callback) {
		mCallback = callback;
		mWifiLockHelper.acquire();
		mDownloadNowTask = new FileDownloadTask(urlToDownload, filePathToDownload, this.downloadFileListener,
		        this.dataTransferListener);
		mDownloadNowTask.execute();
	}

	protected boolean handleDownloadCancel(boolean mayInterruptIfRunning) {
		boolean isFileToDownloadCancelled = false;
		// Returns false when there is no task or it has already finished; otherwise it returns
		// what cancel reports.
		if ((mDownloadNowTask != null) && !(mDownloadNowTask.getStatus() == AsyncTask.Status.FINISHED)) {
			isFileToDownloadCancelled = mDownloadNowTask.cancel(mayInterruptIfRunning);
			FileLog.d(TAG, " handleDownloadCancel Download Service cancelled");
		}
		return isFileToDownloadCancelled;

	}

	/**
	 * The parameter shadows the field of the same name, so the given value is stored rather than
	 * the service's current state.
	 */
	protected void handleDownloadCompletionPrefs(boolean isDownloadInProgress, int filePosition) {
		mSharedPreferencesManager.putBoolean(SharedPreferencesManager.PREFS_IS_DOWNLOAD_IN_PROGRESS, isDownloadInProgress);
		mSharedPreferencesManager.putInt(SharedPreferencesManager.PREFS_DOWNLOAD_IN_PROGRESS_POSITION, filePosition);
		mSharedPreferencesManager.commit();
	}

	/**
	 * 
	 * @return the isDownloadInProgress
	 */
	public boolean isDownloadInProgress() {
		return isDownloadInProgress;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FileLog.d(TAG, "onDestroy calling registerStopReceiver");
		unregisterStopReceiver();
	}

	private void showNotification() {

		// Channels exist from API 26. Importance is lowered from HIGH to MIN before registration,
		// and the builder below uses the same "DownloadChannel" id.
		if (Build.VERSION.SDK_INT >= 26) {
			String CHANNEL_ID = "DownloadChannel";
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Download",
			        NotificationManager.IMPORTANCE_HIGH);

			channel.setDescription("Tour Downloading");
			channel.setImportance(NotificationManager.IMPORTANCE_MIN);
			channel.enableLights(true);
			channel.setLightColor(Color.RED);

			mNotificationManager.createNotificationChannel(channel);
		}

		mBuilder = new NotificationCompat.Builder(getBaseContext(), "DownloadChannel").setSmallIcon(
		        R.drawable.icon_launcher).setContentTitle(this.getResources().getString(R.string.download_notification_text)).setContentText(
		        this.getResources().getString(R.string.download_notification_progress_text));
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

	}

	@Override
	protected void onHandleIntent(Intent downloadServiceIntent) {
		long startDownloadTime = System.currentTimeMillis();
		FileLog.d(TAG, "Download Service Started! at " + startDownloadTime);

		ResultReceiver rec = downloadServiceIntent.getParcelableExtra(EXTRA_RECEIVER);
		String fileftpurl = downloadServiceIntent.getStringExtra(EXTRA_URL_TO_DOWNLOAD);
		String filePathToDownload = downloadServiceIntent.getStringExtra(EXTRA_FILE_PATH_DOWNLOAD);
		String filePathToSave = downloadServiceIntent.getStringExtra(EXTRA_FILE_PATH_SAVE);
		// With no save path given, files go to the app's content storage path plus "/".
		if (TextUtils.isEmpty(filePathToSave)) {
			filePathToSave = SmartMansion.getContentStoragePath() + "/";
		}
		// Position, flags and byte count are reset here because the service instance and its
		// fields are shared by all queued intents.
		mFilePosition = downloadServiceIntent.getIntExtra(EXTRA_FILE_POSITION_DOWNLOAD, -1);
		// Each intent starts a new download, with nothing left from the one before.
		isDownloadInProgress = true;
		mDownloadStatus = false;
		stop = false;
		count = 0;
		mSharedPreferencesManager = new SharedPreferencesManager(getApplicationContext(),
		        SharedPreferencesManager.PREFS_FILE_NAME);
		mWifiLockHelper = new WakeLockHelper(getApplicationContext());

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		showNotification();

		downloadFile(fileftpurl, filePathToDownload, rec);

		// Poll until the download task finishes, cancelling it if a stop broadcast arrived.
		while (isDownloadInProgress) {
			try {
				// stopSelf does not end this loop; it exits only when a listener clears
				// isDownloadInProgress.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (stop) {
				FileLog.d(TAG, "Download Service cancelled , download cancel");
				handleDownloadCancel(true);
				stopSelf();
			}
		}

		long stopDownloadTime = System.currentTimeMillis();
		// Elapsed time in whole seconds, e.g. 65400 ms logs as 65.
		FileLog.d(TAG, "Download Complete at " + stopDownloadTime + "Time Diffrence :"
		        + ((stopDownloadTime - startDownloadTime) / 1000) + " seconds");

		// On success the in-progress preference is cleared by the unzip callback rather than here.
		if (mDownloadStatus) {
			startFileUnzip(filePathToDownload, filePathToSave);
		} else {
			handleDownloadCompletionPrefs(false, mFilePosition);
			handleDownloadFailureNotification();
		}
		FileLog.d(TAG, "Download Service Stopped!");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		FileLog.d(TAG, "onStart calling registerStopReceiver");
		registerStopReceiver();
	}

	protected void registerStopReceiver() {
		// One receiver serves every download of this service.
		if (stopReceiver != null) {
			return;
		}
		IntentFilter filter = new IntentFilter(StopReceiver.ACTION_STOP);
		// With the DEFAULT category added, a stop broadcast with action "stop" and no other
		// categories matches this filter.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		stopReceiver = new StopReceiver();
		try {
			registerReceiver(stopReceiver, filter);
		} catch (Exception exception) {
			FileLog.d(TAG, " Exception while registerStopReceiver " + exception.getMessage());
		}
	}

	/**
	 * Failures are logged, and the field is nulled after a successful unregister, so a second call
	 * does nothing.
	 */
	protected void unregisterStopReceiver() {
		try {
			if (stopReceiver != null) {
				unregisterReceiver(stopReceiver);
				stopReceiver = null;
			}
		} catch (Exception exception) {
			FileLog.d(TAG, " Exception while unregisterStopReceiver " + exception.getMessage());
		}
	}

}
