/*
 * Shows a rating prompt with yes, no and feedback buttons and returns the choice to the activity
 * that started it for a result. onCreate sets the fonts and wires all three buttons to onClick,
 * which sets the result and finishes.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

public class RatingPopupActivity extends Activity implements View.OnClickListener {

	/**
	 * Key under which the chosen answer text is returned; it has the same value as PopupActivity's
	 * key of that name.
	 */
	public final static String INTENT_EXTRA_PARAMS_TEXT = "extratextparams";
	private final static String TAG = "RatingPopupActivity - ";
	private TextView mText;
	private Button mPositiveButton;
	private Button mNegativeButton;
	private Button mFeedbackButton;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileLog.d(TAG, "RatingPopupActivity - onCreate");
		// requestWindowFeature must come before setContentView, or Android rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rating_popup_activity);
		mTitle = (TextView) findViewById(R.id.popup_title);
		TypefaceUtils.setTypeFace(mTitle, Typeface.BOLD);
		mText = (TextView) findViewById(R.id.popup_config_text);
		mText.setVisibility(View.VISIBLE);
		TypefaceUtils.setTypeFace(mText, Typeface.NORMAL);
		mPositiveButton = (Button) findViewById(R.id.button_positive);
		TypefaceUtils.setTypeFace(mPositiveButton, Typeface.NORMAL);
		mPositiveButton.setOnClickListener(this);
		mNegativeButton = (Button) findViewById(R.id.button_negative);
		TypefaceUtils.setTypeFace(mNegativeButton, Typeface.NORMAL);
		mNegativeButton.setOnClickListener(this);
		mFeedbackButton = (Button) findViewById(R.id.button_feedback);
		TypefaceUtils.setTypeFace(mFeedbackButton, Typeface.NORMAL);
		mFeedbackButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		FileLog.d(TAG, "RatingPopupActivity - onClick");
		Intent intent = new Intent();
		// No returns RESULT_CANCELED without data. Yes and feedback both return RESULT_OK and
		// differ only in the string resource text placed in the extra, so the caller must compare
		// that text. Any click finishes the activity, and an unmatched id leaves the default
		// RESULT_CANCELED.
		if (id == R.id.button_negative) {
			setResult(Activity.RESULT_CANCELED);
		} else if (id == R.id.button_positive) {
			intent.putExtra(INTENT_EXTRA_PARAMS_TEXT, getResources().getString(R.string.ask_rating_yes));
			setResult(Activity.RESULT_OK, intent);
		} else if (id == R.id.button_feedback) {
			intent.putExtra(INTENT_EXTRA_PARAMS_TEXT, getResources().getString(R.string.ask_rating_feedback));
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

}
