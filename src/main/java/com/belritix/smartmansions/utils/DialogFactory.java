/*
 * Shows and dismisses dialogs on an activity's UI thread and keeps at most one progress dialog.
 * showProgressDialog dismisses the previous progress dialog before building a new one. showDialog
 * posts the show to the UI thread and skips dialogs whose owner activity is missing or finishing.
 */
package com.belritix.smartmansions.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

public class DialogFactory {

    public static final String LOG_TAG = DialogFactory.class.getSimpleName();

    private ProgressDialog progressDialog;

    /**
     * The field keeps its reference after dismissal, so a later call dismisses the same dialog
     * again.
     */
    public void dismissProgressDialog() {
        // dismiss() may throw; such failures are only printed.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Displays the dialog box.
     */
    public void showDialog(Activity activity, final Dialog dialog) {
        if (activity == null || dialog == null) {
            return;
        }
        activity.runOnUiThread(
            () -> {
                // A dialog with no owner activity is not shown, which is why showProgressDialog
                // sets the owner before calling this.
                if (dialog.getOwnerActivity() == null ||
                    dialog.getOwnerActivity().isFinishing()) {
                    Log.d(LOG_TAG, "showDialog ignored");
                    return;
                }
                if (!dialog.isShowing()) {
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        Log.d(LOG_TAG, "showDialog, exc: %s", e);
                    }
                }
            }
        );
    }

    public void showProgressDialog(
            String msg,
            boolean canCancel,
            Activity activity,
            DialogInterface.OnCancelListener onCancelListener
    ) {
        dismissProgressDialog();

        // With canCancel false no dialog is created, so the call only dismisses the current one.
        if (canCancel) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(msg);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(onCancelListener);
            progressDialog.setOwnerActivity(activity);
            showDialog(activity, progressDialog);
        }
    }
}
