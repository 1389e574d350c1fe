/*
 * Builds an alert dialog titled with the app name, whose message is the version_text string
 * followed by the package's versionName. If the package lookup fails, the prefix is shown alone
 * and the error is logged. The OK button has no listener, so it only dismisses the dialog.
 */
package com.belritix.smartmansions.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.utils.FileLog;

/**
 * The app information dialog: app name and version.
 */
public class AppInfoDialogFragment extends DialogFragment {

    public static final String TAG = "AppInfoDialogFragment";

    /**
     * The empty public constructor lets the framework recreate the fragment.
     */
    public AppInfoDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String versionText = getString(R.string.version_text);
        try {
            versionText += requireActivity().getPackageManager()
                    .getPackageInfo(requireActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FileLog.e(TAG, "onCreateDialog version not found", e);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(versionText)
                .setPositiveButton(R.string.popup_button_ok, null)
                .create();
    }
}
