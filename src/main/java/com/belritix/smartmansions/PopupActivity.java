/*
 * Shows a dialog-styled popup whose title, message and buttons come from intent extras, and
 * returns the user's choice as an activity result. The static launchPopup overloads build the
 * intent. onCreate reads the extras and picks a two-button bar, a one-button bar or no buttons.
 * onClick maps the pressed button to RESULT_OK or RESULT_CANCELED, and echoes back the extra
 * string and int only for the positive button of the two-button bar.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

@SuppressWarnings("unused")
public class PopupActivity extends Activity implements View.OnClickListener {

	public final static String INTENT_TITLE = "popuptitle";
	public final static String INTENT_TEXT = "popuptext";
	public final static String INTENT_BUTTON_POSITIVE = "button_positive";
	public final static String INTENT_BUTTON_NEGATIVE = "button_negative";
	public final static String INTENT_IS_TEXT = "showpopuptext";
	public final static String INTENT_IS_FORMATTED_TEXT = "showformattedtext";
	/**
	 * The two EXTRA_PARAMS keys are used both to pass caller data in and to return it in the
	 * result intent from onClick.
	 */
	public final static String INTENT_EXTRA_PARAMS_TEXT = "extratextparams";
	public final static String INTENT_EXTRA_PARAMS_INT = "extraintparams";
	public final static int REQUEST_CODE_MESSAGE = 1001;
	private final static String TAG = "PopupActivity - ";
	/**
	 * A request code of 0 means no result is wanted, so launchPopup uses startActivity instead.
	 */
	private static final int REQUEST_CODE_NONE = 0;
	private TextView mTitle;
	private TextView mText;
	private Button mPositiveButton;
	private Button mNegativeButton;
	private View mButtonView;
	private String mTitleString;
	/**
	 * String resource ids. A missing extra reads as 0, and 0 means the element is not shown.
	 */
	private int mTextId;
	private int mPositiveButtonId;
	private int mNegativeButtonId;
	/**
	 * Caller data carried through the popup and returned unchanged when the positive button of the
	 * two-button bar is tapped.
	 */
	private String mExtraStringData;
	private int mExtraIntData;

	/**
	 * The message and both button labels are string resource ids, while the title is a plain
	 * string.
	 */
	public static void launchPopup(Activity activity, String title, boolean isText, int textId, int negativeButton, int positiveButton, int requestCode) {
		FileLog.d(TAG, "PopupActivity - launchPopup");
		Intent startIntent = new Intent(activity, PopupActivity.class);
		startIntent.putExtra(INTENT_TITLE, title);
		startIntent.putExtra(INTENT_IS_TEXT, isText);
		startIntent.putExtra(INTENT_TEXT, textId);
		startIntent.putExtra(INTENT_BUTTON_POSITIVE, positiveButton);
		startIntent.putExtra(INTENT_BUTTON_NEGATIVE, negativeButton);
		if (requestCode != REQUEST_CODE_NONE) {
			activity.startActivityForResult(startIntent, requestCode);
		} else {
			activity.startActivity(startIntent);
		}

	}

	/**
	 * Launch activity method with extra params
	 * 
	 * @param activity
	 * @param title
	 * @param isText
	 * @param textId
	 * @param negativeButton
	 * @param positiveButton
	 * @param isFormattedText
	 * @param textParams
	 * @param requestCode
	 * @param intParam
	 */

	public static void launchPopup(Activity activity, String title, boolean isText, int textId,
			int negativeButton, int positiveButton, boolean isFormattedText, String textParams,
			int requestCode, int intParam) {
		FileLog.d(TAG, "PopupActivity - launchPopup");
		Intent startIntent = new Intent(activity, PopupActivity.class);
		startIntent.putExtra(INTENT_TITLE, title);
		startIntent.putExtra(INTENT_IS_TEXT, isText);
		startIntent.putExtra(INTENT_TEXT, textId);
		startIntent.putExtra(INTENT_BUTTON_POSITIVE, positiveButton);
		startIntent.putExtra(INTENT_BUTTON_NEGATIVE, negativeButton);
		startIntent.putExtra(INTENT_IS_FORMATTED_TEXT, isFormattedText);
		// Only this overload sets the extra string and int that onClick returns.
		startIntent.putExtra(INTENT_EXTRA_PARAMS_TEXT, textParams);
		startIntent.putExtra(INTENT_EXTRA_PARAMS_INT, intParam);
		if (requestCode != REQUEST_CODE_NONE) {
			activity.startActivityForResult(startIntent, requestCode);
		} else {
			activity.startActivity(startIntent);
		}

	}

	/**
	 * A plain Context cannot receive a result, so this overload always uses startActivity.
	 */
	public static void launchPopup(Context context, String title, boolean isText, int textId, int negativeButton, int positiveButton) {
		FileLog.d(TAG, "PopupActivity - launchPopup");
		Intent startIntent = new Intent(context, PopupActivity.class);
		startIntent.putExtra(INTENT_TITLE, title);
		startIntent.putExtra(INTENT_IS_TEXT, isText);
		startIntent.putExtra(INTENT_TEXT, textId);
		startIntent.putExtra(INTENT_BUTTON_POSITIVE, positiveButton);
		startIntent.putExtra(INTENT_BUTTON_NEGATIVE, negativeButton);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Required when starting from a non-activity context
		context.startActivity(startIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FileLog.d(TAG, "PopupActivity - -On Activity result called");

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		FileLog.d(TAG, "PopupActivity - onClick");
		// switch_off is the negative button of the two-button bar and cancels. switch_on returns
		// OK with the caller's extra data. popup_button, the single button, returns OK with no
		// data even when it shows the negative label.
		if (id == R.id.switch_off) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (id == R.id.switch_on) {
			Intent intent = new Intent();
			intent.putExtra(INTENT_EXTRA_PARAMS_TEXT, mExtraStringData);
			intent.putExtra(INTENT_EXTRA_PARAMS_INT, mExtraIntData);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (id == R.id.popup_button) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FileLog.d(TAG, "PopupActivity - onCreate");
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// requestWindowFeature must run before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_activity);
		// Without extras the fields stay null and 0, so the popup shows no title, no text and no
		// buttons.
		if (extras != null) {
			mTitleString = extras.getString(INTENT_TITLE);
			mTextId = extras.getInt(INTENT_TEXT);
			mPositiveButtonId = extras.getInt(INTENT_BUTTON_POSITIVE);
			mNegativeButtonId = extras.getInt(INTENT_BUTTON_NEGATIVE);
			mExtraStringData = extras.getString(INTENT_EXTRA_PARAMS_TEXT);
			mExtraIntData = extras.getInt(INTENT_EXTRA_PARAMS_INT);
		}
		// The title view is left untouched when the title is null or empty.
		if (!TextUtils.isEmpty(mTitleString)) {
			mTitle = (TextView) findViewById(R.id.popup_title);
			TypefaceUtils.setTypeFace(mTitle, Typeface.BOLD);
			mTitle.setText(mTitleString);
		}
		mText = (TextView) findViewById(R.id.popup_config_text);
		if (mTextId != 0) {
			mText.setVisibility(View.VISIBLE);
			TypefaceUtils.setTypeFace(mText, Typeface.NORMAL);
			mText.setText(mTextId);
		}
		// Example: with nonzero label ids A and B, the two-button bar is shown. With positive 0
		// and negative B, one button labelled B is shown. With both 0, no button bar is shown and
		// only Back closes the popup.
		if ((mPositiveButtonId != 0) && (mNegativeButtonId != 0)) {
			mButtonView = findViewById(R.id.two_button_bar);
			mButtonView.setVisibility(View.VISIBLE);
			mPositiveButton = (Button) findViewById(R.id.switch_on);
			mPositiveButton.setText(mPositiveButtonId);
			mPositiveButton.setOnClickListener(this);
			mNegativeButton = (Button) findViewById(R.id.switch_off);
			mNegativeButton.setText(mNegativeButtonId);
			mNegativeButton.setOnClickListener(this);
		} else if (mPositiveButtonId != 0 || mNegativeButtonId != 0) {
			mButtonView = findViewById(R.id.one_button_bar);
			mButtonView.setVisibility(View.VISIBLE);
			mPositiveButton = (Button) findViewById(R.id.popup_button);
			mPositiveButton.setOnClickListener(this);
			if (mPositiveButtonId != 0) {
				mPositiveButton.setText(mPositiveButtonId);
			} else if (mNegativeButtonId != 0) {
				mPositiveButton.setText(mNegativeButtonId);
			}

		}

	}
}
