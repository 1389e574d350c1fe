/*
 * Static factory for RatingDialogFragment: it creates the fragment, hands it the caller's
 * RatingCallback through setRatingCallback, and returns it unshown. The three callback methods
 * stand for rating the app, declining and sending feedback.
 */
package com.belritix.smartmansions;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

import com.belritix.smartmansions.fragments.RatingDialogFragment;
import com.belritix.smartmansions.utils.FileLog;

/**
 * Builds the rating prompt; the caller shows it.
 */
public class RatingDialogs {

    private static final String TAG = "RatingDialogs";

    /**
     * The choices of the rating prompt.
     */
    public interface RatingCallback {
        void rateApplication();

        void noThanks();

        void provideFeedback();
    }

    public static DialogFragment createRatingDialog(Activity activity, RatingCallback callback) {
        // The activity is used only for this log line, but it must not be null.
        FileLog.d(TAG, "createRatingDialog for " + activity.getLocalClassName());
        RatingDialogFragment dialog = new RatingDialogFragment();
        dialog.setRatingCallback(callback);
        return dialog;
    }
}
