/*
 * Starts ApplicationStartupService with the content storage path and a ResultReceiver bound to the
 * main looper. When the service sends any result, a background task reloads the mansion data and
 * then calls onTourInitialized. The result code and data are not inspected, so every reply leads
 * to a reload. If the service cannot be started, onTourInitializationFailed is called at once
 * instead.
 */
package com.belritix.smartmansions.app;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.belritix.smartmansions.utils.ApplicationStartupService;
import com.belritix.smartmansions.utils.FileLog;

/**
 * Unzips the tours embedded as zip assets (through ApplicationStartupService), then reloads the
 * tour data and tells the listener on the main thread.
 */
public class TourUnzipManager {

    private static final String TAG = TourUnzipManager.class.getSimpleName();

    public interface TourInitializationListener {
        void onTourInitialized();

        void onTourInitializationFailed();
    }

    private final Application mApplication;

    private final TourInitializationListener mListener;

    public TourUnzipManager(Application application, TourInitializationListener listener) {
        mApplication = application;
        mListener = listener;
    }

    public void copyAndUnzipTour() {
        // A Handler on the main looper makes onReceiveResult run on the main thread whichever
        // thread called copyAndUnzipTour; the AsyncTask below is started from there.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                new ReloadTask().execute();
            }
        };
        Intent intent = new Intent(mApplication, ApplicationStartupService.class)
                .putExtra(ApplicationStartupService.EXTRA_DATA, SmartMansion.getContentStoragePath())
                .putExtra(ApplicationStartupService.EXTRA_RESULT_RECEIVER, receiver);
        // startService returns null when no matching service exists, which is the only failure
        // reported to the listener here.
        if (mApplication.startService(intent) == null) {
            FileLog.e(TAG, "Cannot start the unzip service");
            mListener.onTourInitializationFailed();
        }
    }

    private class ReloadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            ((SmartMansionApplication) mApplication).getSmartMansionApp().updateMansionData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mListener.onTourInitialized();
        }
    }
}
