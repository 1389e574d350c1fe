/*
 * Shows a rating prompt with three buttons, to rate, give feedback or be asked later. Each button
 * forwards to an optional RatingCallback given through setRatingCallback and then dismisses the
 * dialog. onCreateDialog removes the title and background and makes the dialog non-cancelable.
 * onCreateView inflates the layout, onViewCreated wires the buttons, and onResume sizes the window
 * to three quarters of the screen width, centers it and swallows the back key.
 */
package com.belritix.smartmansions.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.RatingDialogs;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

public class RatingDialogFragment extends DialogFragment {
    public static final String TAG = "RatingDialogFragment";
    private Activity activity;
    private RatingDialogs.RatingCallback ratingCallback;

    /**
     * Each button is wired only if the inflated layout contains it. A missing callback still lets
     * a button close the dialog.
     */
    private void initializeViewControls(View view) {

        Button rateApplicationButton = view.findViewById(R.id.rate_play_store);
        if(rateApplicationButton != null) {
            TypefaceUtils.setTypeFace(rateApplicationButton, Typeface.NORMAL);
            rateApplicationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ratingCallback != null) {
                        ratingCallback.rateApplication();
                    }
                    dismiss();
                }
            });
        }

        Button giveFeedBackButton = view.findViewById(R.id.feedback);
        if(giveFeedBackButton != null) {
            TypefaceUtils.setTypeFace(giveFeedBackButton, Typeface.NORMAL);
            giveFeedBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ratingCallback != null) {
                        ratingCallback.provideFeedback();
                    }
                    dismiss();
                }
            });
        }

        Button rateLaterButton = view.findViewById(R.id.show_later);
        if(rateLaterButton != null) {
            TypefaceUtils.setTypeFace(rateLaterButton, Typeface.NORMAL);
            rateLaterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ratingCallback != null) {
                        ratingCallback.noThanks();
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * The body is empty and does not call through to DialogFragment.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }


    /**
     * Configures the dialog window and makes the dialog non-cancelable.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature has to come before content is added to the window, which is why the title
        // is removed here while the dialog is created.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if(dialog.getWindow() != null) {
            // A transparent window background lets the layout's own background show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Back key and outside touches should not cancel the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.layout_rating_dialog, container, false);
    }

    /**
     * The body is empty and does not call through to DialogFragment.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onResume() {
        // Runs each time the fragment resumes, so the size is applied again after a configuration
        // change. For example, a 1080 px wide display gives (int)(1080 * 0.75) = 810 px width, and
        // the height wraps the content.
        Dialog dialog = this.getDialog();
        Window window = dialog.getWindow();
        WindowManager windowManager = null;
        if(window != null) {
            windowManager = window.getWindowManager();
        }
        if(windowManager != null) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            int width = (int) (size.x * 0.75);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        // Handle the back key.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // If the key pressed is the back-key, do nothing.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true marks the back key event as handled, so the dialog never sees
                    // it.
                    return true;
                }
                // Every other key gets the dialog's normal handling.
                return false;
            }
        });
        // The base onResume runs only after the window has been sized and the key listener
        // attached.
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = getActivity();
        initializeViewControls(view);
    }

    /**
     * The callback is a plain field that is not kept in saved state, so after the system recreates
     * the fragment it is null until set again; the click handlers check for that.
     */
    public void setRatingCallback(RatingDialogs.RatingCallback ratingCallback) {
        this.ratingCallback = ratingCallback;
    }
}
