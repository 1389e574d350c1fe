/*
 * Shows a popup list of languages taken from a string array resource and returns the tapped entry.
 * launchPopup either starts it for a result or, from a non-activity context, as a new task. An
 * item click returns the chosen string with RESULT_OK, while the cancel button finishes without
 * setting a result.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

public class SelectLanguagePopupActivity extends Activity implements View.OnClickListener {

	/**
	 * Key for the selected language; the value is the displayed string itself, not an index.
	 */
	public static final String INTENT_EXTRA_SELCTED_LANGUAGE = "selectedlanguageextra";
	private final static String TAG = "SelectLanguageView";
	private ListView mLanguageListView;
	private String languageList[];
	private Button mCancelButton;

	public static void launchPopup(Activity activity, int requestCode) {

		FileLog.d(TAG, "launchPopup for result");
		Intent startIntent = new Intent(activity, SelectLanguagePopupActivity.class);
		// Android delivers a result only for a non-negative request code, so a negative code is
		// raised to 0 to keep the selection coming back.
		if (requestCode < 0) {

			requestCode = 0;
		}
		activity.startActivityForResult(startIntent, requestCode);

	}

	public static void launchPopup(Context context) {

		FileLog.d(TAG, "launchPopup");
		Intent startIntent = new Intent(context, SelectLanguagePopupActivity.class);
		// NEW_TASK is needed to start an activity from a non-activity context, and no result can
		// be returned this way.
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startIntent);

	}

	@Override
	public void onClick(View v) {
		FileLog.d(TAG, "onClick :" + v.getId());
		// Finishing without setResult gives the caller RESULT_CANCELED and no data.
		if (v.getId() == R.id.select_language_cancel) {
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		FileLog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_language);
		Bundle extras = getIntent().getExtras();
		TextView header = (TextView) findViewById(R.id.text_select_language_header);
		TypefaceUtils.setTypeFace(header, Typeface.BOLD);
		mLanguageListView = (ListView) findViewById(R.id.language_list);
		// The array is kept in a field so that the click listener maps each position to the same
		// string the list shows.
		languageList = getResources().getStringArray(R.array.select_language_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.language_list_item, R.id.language_text, languageList);
		mLanguageListView.setAdapter(adapter);
		mLanguageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileLog.d(TAG, "List Item Clicked : onItemClick " + position
						+ " Language Selected :" + languageList[position]);
				Intent intent = new Intent();
				intent.putExtra(INTENT_EXTRA_SELCTED_LANGUAGE, languageList[position]);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		mCancelButton = (Button) findViewById(R.id.select_language_cancel);
		mCancelButton.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		// Records the screen visit on every resume, not only when the activity is created.
		super.onResume();
		((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
	}

}
