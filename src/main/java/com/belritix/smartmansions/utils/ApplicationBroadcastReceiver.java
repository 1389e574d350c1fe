/*
 * Receives a broadcast and writes the app-upgrade flag as true into the app's shared preferences
 * file, then logs the value read back. The action is only logged and is not checked, so every
 * intent this receiver gets leads to the same write.
 */
package com.belritix.smartmansions.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ApplicationBroadcastReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = ApplicationBroadcastReceiver.class.getSimpleName();

    private SharedPreferencesManager sharedPreferencesManager;

    /**
     * Builds the preferences manager on the application context rather than the receiver's
     * context, sets the flag and applies it. The read-back in the log uses false as the default
     * when the flag is absent.
     */
    protected void handleAppUpgradePrefs(Context aContext) {
        Log.d(LOG_TAG, "handleAppUpgradePrefs");
        Context appCtx = aContext.getApplicationContext();
        sharedPreferencesManager =
            new SharedPreferencesManager(appCtx, SharedPreferencesManager.PREFS_FILE_NAME);

        sharedPreferencesManager.putBoolean(SharedPreferencesManager.PREFS_APP_UPGRADE, true);
        sharedPreferencesManager.apply();
        Log.d(
            LOG_TAG,
            "handleAppUpgradePrefs set preference to " +
            sharedPreferencesManager.getBoolean(SharedPreferencesManager.PREFS_APP_UPGRADE, false)
        );
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "broadcast received for action - " + intent.getAction());

        handleAppUpgradePrefs(context);
    }
}
