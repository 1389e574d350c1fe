/*
 * Runs as a started, unbound service that copies bundled zip assets into app storage off the main
 * thread. onStartCommand reads an optional ResultReceiver and a target path from the intent. A new
 * thread then calls startAssetCopy, which may wipe the target first, depending on a resource flag,
 * and hands the copy to AssetManagerUtil. When the copy finishes, the callback from initCallback
 * sends result code 0 to the receiver, if one was given, and stops the service.
 */
package com.belritix.smartmansions.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.tools.AbstractGuiCallback;
import com.belritix.smartmansions.tools.GuiCallback;

public class ApplicationStartupService extends Service {

    public static final String EXTRA_DATA = "extra_data";

    public static final String EXTRA_RESULT_RECEIVER = "result_receiver";

    protected static final String LOG_TAG = "AppStartupService";

    public static final String TAG = "AppStartupService ";

    /**
     * Wraps the caller's receiver in a callback. Errors and progress are only logged, and onError
     * returns false.
     */
    private GuiCallback<String> initCallback(final ResultReceiver resultReceiver) {
        FileLog.d(TAG, "initCallback()");

        return new AbstractGuiCallback<String>() {

            private static final String LOG_TAG = "SmartMansionApplication.callback";

            @Override
            public boolean onError(Exception e) {
                FileLog.d(LOG_TAG, "onError()");
                return false;
            }

            @Override
            public void onProgress(Object progress, Object total) {
                FileLog.d(LOG_TAG, "onProgress()");
            }

            /**
             * Called once the assets have been copied to application storage.
             */
            @Override
            public void onSuccess(String param) {
                FileLog.d(LOG_TAG, "onSuccess()");

                if (resultReceiver != null) {
                    resultReceiver.send(0, null);
                }

                // The service is no longer needed
                stopSelf();
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives binding clients no interface, so the service is driven only through
        // start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String cntPath;
        final ResultReceiver resultReceiver;

        // A null intent leaves both the receiver and the path null. A null path makes
        // AssetManagerUtil fall back to the app's files directory when it copies.
        if (intent == null) {
            resultReceiver = null;
        } else {
            resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        }

        if (intent == null) {
            cntPath = null;
        } else {
            cntPath = intent.getStringExtra(EXTRA_DATA);
        }

        // The work runs on its own thread so onStartCommand returns at once. START_NOT_STICKY
        // means the system does not recreate the service after killing it, so an interrupted copy
        // is not restarted automatically.
        new Thread(new Runnable() {
            public void run() {
                Log.d(LOG_TAG, "ApplicationStartupService: clearApplicationData beg");
                startAssetCopy(resultReceiver, cntPath);
            }
        }).start();
        return Service.START_NOT_STICKY;
    }

    /**
     * Start copying tour items to application directory.
     */
    public void startAssetCopy(final ResultReceiver resultReceiver, String cntPath) {
        FileLog.d(SmartMansionApplication.TAG_APP, "startAssetCopy ");

        AssetManagerUtil asm = new AssetManagerUtil(getApplicationContext());

        // The path must be set before copying, because copyAssets reads it to choose where
        // archives are copied and unzipped.
        asm.setContentStoragePath(cntPath);

        // wipe app data before copy
        boolean wipe_data = getApplicationContext().getResources().getBoolean(
                R.bool.wipe_data_before_copy);
        // When the resource flag is true, the whole target directory is removed recursively first.
        // exists() then finds no unpacked folders, so every archive is copied and unzipped anew.
        if(wipe_data) {
            boolean res = asm.deleteFile(cntPath);
            Log.d(LOG_TAG, "wipe app content finished with result " + res );
        }

        // An empty asset path lists the asset root, and ".zip" selects every listed name
        // containing that text. copyMansionAssets returns at once, and the callback runs later on
        // the main thread.
        asm.copyMansionAssets(initCallback(resultReceiver), "", ".zip");
    }
}
