/*
 * Reports whether the device has a connected active network, and shows a one-button dialog asking
 * the user to connect.
 */
package com.belritix.smartmansions.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belritix.smartmansions.R;

/**
 * Network connection check and the "no network" popup.
 */
public class NetworkUtils {

    public static boolean checkNetworkConnection(Context context) {
        // A missing connectivity service counts as offline, as does having no active network or
        // one that is not yet connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void showNetworkPopup(Activity activity) {
        // The OK button has no listener, so it only dismisses the dialog; the dialog is shown at
        // once and needs the activity's window to be live.
        new AlertDialog.Builder(activity)
                .setMessage("No network connection. Please connect to the internet and try again.")
                .setPositiveButton(R.string.popup_ok, null)
                .show();
    }
}
