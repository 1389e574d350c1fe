/*
 * Collects answers to a seven-question form whose first answer must be an email address, and turns
 * them into one Feedback record. Text answers are read from the EditTexts when a record is built.
 * Radio and rating answers live in String fields that get defaults in initializeView and are then
 * overwritten by the click and rating callbacks. saveFeedback validates the form and stamps
 * timeStamp and version into fields. It then hands the record to submitVote or insterIntoDB on a
 * new thread and shows the thanks dialog, whose OK closes the screen.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.belritix.smartmansions.database.feedback.Feedback;
import com.belritix.smartmansions.database.feedback.FeedbackDBHelper;
import com.belritix.smartmansions.tools.http.HttpRequest;
import com.belritix.smartmansions.utils.FileLog;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Feedback form screen. When a network is up, the answers are posted to the form URL; otherwise,
 * or when the post fails, they are stored in the local feedback table with the upload flag "NO".
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tag passed to FileLog for each log line this screen writes.
	 */
	public static final String TAG = "Feedback";
	private EditText question1;
	private RadioGroup question2;
	private RadioGroup question3;
	private RatingBar question4;
	private EditText question5;
	private RatingBar question6;
	private EditText question7;

	private Button sendButton;
	private Button cancelButton;

	/**
	 * Current answers to questions 2, 3, 4 and 6 as text. initializeView gives each one a starting
	 * value, so a record carries an answer even if the user never touches these controls.
	 */
	private String question2Answer;
	private String question3Answer;
	private String question4Answer;
	private String question6Answer;

	/**
	 * Copied into each record. A null or empty value is replaced by a placeholder (" ", "0.0" or
	 * "00:00:00") when the record is built.
	 */
	private String possibleEmail;
	FeedbackDBHelper db;
	private String version;
	/**
	 * Set just before a record is built, in the "MM/dd/yyyy HH:mm:ss" pattern with a 24-hour
	 * clock.
	 */
	private String timeStamp;

	/*
	 * Reads the app version name
	 */
	private void initDeviceData() {
		try {
			// On failure version keeps its previous value, and the record builders fall back to
			// "0.0" if it is still null or empty.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initializeView() {
		question1 = (EditText) findViewById(R.id.inputChoice1);
		question4 = ((RatingBar) findViewById(R.id.inputChoice4));
		question5 = (EditText) findViewById(R.id.inputChoice5);
		question6 = ((RatingBar) findViewById(R.id.inputChoice6));
		question7 = (EditText) findViewById(R.id.inputChoice7);

		// These starting values are the same strings the radio callback stores for the yes and
		// more-than-two-hours buttons.
		question2Answer = getResources().getString(R.string.radio_button_yes);
		question3Answer = getResources().getString(R.string.radio_button_more_than_two_hour);
		// String.valueOf on the float rating, so a bar showing 3 stars yields "3.0".
		question4Answer = String.valueOf(question4.getRating());
		question6Answer = String.valueOf(question6.getRating());

		// The cast assumes the rating bar draws with a LayerDrawable that has at least three
		// layers. Layer 2 is tinted with the app background color by SRC_ATOP.
		LayerDrawable stars = (LayerDrawable) question4.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.application_background), PorterDuff.Mode.SRC_ATOP);

		LayerDrawable stars1 = (LayerDrawable) question6.getProgressDrawable();
		stars1.getDrawable(2).setColorFilter(getResources().getColor(R.color.application_background), PorterDuff.Mode.SRC_ATOP);

		question4.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

				// Keeps the latest rating as float text, so choosing 4 stars stores "4.0".
				question4Answer = String.valueOf(rating);

			}
		});
		question6.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

				question6Answer = String.valueOf(rating);

			}
		});

		// insterIntoDB and submitVote both use db, so initializeView must run before any save.
		db = new FeedbackDBHelper(this);

		sendButton = (Button) findViewById(R.id.button1);
		sendButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.button2);
		cancelButton.setOnClickListener(this);
	}

	/** Saves feedback in local DB **/

	private void insterIntoDB(String upload) {
		// Text answers are read from the views when this runs, on the worker thread started by
		// saveFeedback. The upload argument becomes the record's upload flag.
		String question1Answer = question1.getText().toString();
		String question2AnswerStr = question2Answer;
		String question3AnswerStr = question3Answer;
		String question4AnswerStr = question4Answer;
		String question5Answer = question5.getText().toString();
		String question6AnswerStr = question6Answer;
		String question7Answer = question7.getText().toString();
		Feedback feedback = new Feedback();

		feedback.setQestion1(question1Answer);
		feedback.setQestion2(question2AnswerStr);
		feedback.setQestion3(question3AnswerStr);
		feedback.setQestion4(question4AnswerStr);
		feedback.setQestion5(question5Answer);
		feedback.setQestion6(question6AnswerStr);
		feedback.setQuestion7(question7Answer);
		feedback.setIsUpload(upload);
		// A null or empty value gets a placeholder, so these three values are never empty in the
		// stored record.
		if (isNull(possibleEmail))
			feedback.setEmailId(" ");
		else
			feedback.setEmailId(possibleEmail);

		if (isNull(version))
			feedback.setAppVersion("0.0");
		else
			feedback.setAppVersion(version);

		if (isNull(timeStamp))
			feedback.setTimestamp("00:00:00");
		else
			feedback.setTimestamp(timeStamp);

		db.insertFeedback(feedback);
	}

	private boolean isNull(CharSequence target) {
		// True for null and for a zero-length sequence.
		return TextUtils.isEmpty(target);
	}

	/**
	 * Matches the whole string against the platform email pattern, which needs a dot in the domain
	 * part. A null target gives false.
	 */
	public static boolean isValidEmail(CharSequence target) {
		if (target == null)
			return false;
		else
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	private void submitVote(List<Feedback> feedback) {
		String url = getResources().getString(R.string.feedback_form_url);
		// An empty form URL makes submission a no-op, so the record is neither posted nor stored.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		HttpRequest httpRequest = new HttpRequest();
		// Posts each record separately as a URL-encoded form body of ten entry fields: the seven
		// answers, then the email, the app version and the timestamp.
		for (int i = 0; i < feedback.size(); i++) {

			String data = "entry.432642197=" + URLEncoder.encode(feedback.get(i).getQestion1()) + "&entry.37548661=" + URLEncoder.encode(feedback.get(i).getQestion2()) + "&entry.898261713="
					+ URLEncoder.encode(feedback.get(i).getQestion3()) + "&entry.814700862=" + URLEncoder.encode(feedback.get(i).getQestion4()) + "&entry.233526254="
					+ URLEncoder.encode(feedback.get(i).getQestion5()) + "&entry.1194551457=" + URLEncoder.encode(feedback.get(i).getQestion6()) + "&entry.1757945001="
					+ URLEncoder.encode(feedback.get(i).getQuestion7()) + "&entry.1375483456=" + URLEncoder.encode(feedback.get(i).getEmailId()) + "&entry.1541293735="
					+ URLEncoder.encode(feedback.get(i).getAppVersion()) + "&entry.1255189197=" + URLEncoder.encode(feedback.get(i).getTimestamp());
			FileLog.d(TAG, "Request for feedback submission with url :" + url + " Data :" + data);

			// A failed post (no response) keeps the entry in the local table with the upload flag
			// "NO", as the offline path does. Nothing here retries.
			String response = httpRequest.sendPost(url, data);
			FileLog.d(TAG, "Response from feedback submission :" + response);
			// Only a null response counts as a failure. Any non-null body is treated as delivered
			// and nothing is stored locally.
			if (response == null) {
				feedback.get(i).setIsUpload("NO");
				db.insertFeedback(feedback.get(i));
			}
		}
	}

	public void ErrorDailogue(Context context, String message) {
		// The dialog cannot be cancelled by back or an outside touch. OK only dismisses it,
		// leaving the form open for correction.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public void ThanksDialog(Context context, String message) {
		// Not cancellable, so the screen closes only through OK, which dismisses the dialog and
		// finishes the activity.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				FeedbackActivity.this.finish();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public void cancelFeedbackSubmission() {
		finish();

	}

	public void closeDialog(Context context, String message) {
		// Yes finishes the activity; No only dismisses the dialog and keeps the form.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				FeedbackActivity.this.finish();
			}
		});

		alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	boolean isNetworkConnectionAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network counts as offline.
		if (info == null)
			return false;

		NetworkInfo.State network = info.getState();

		// CONNECTING also counts as available, so the online path can start before the link is
		// fully up.
		return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);

	}

	@Override
	public void onBackPressed() {
		// The back key asks for confirmation instead of closing the screen at once.
		closeDialog(this, "Do you want to Exit?");
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		FileLog.d(TAG, "On Click for " + id);

		// button1 is the send button and button2 the cancel button, as wired in initializeView.
		if (id == R.id.button1) {
			saveFeedback();
		} else if (id == R.id.button2) {
			cancelFeedbackSubmission();
		} else if (id == R.id.action_bar_menu_button) {
			// The menu button either toggles the sliding menu or leaves the screen, depending on
			// the feature configuration.
			if (mFeatureConfiguration.isSlidingMenuEnabled())
				getSlidingMenu().toggle();
			else
				onMenuHomePressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups find no
		// views.
		setContentView(R.layout.activity_feedback);

		ImageButton menuButton = (ImageButton) findViewById(R.id.action_bar_menu_button);
		menuButton.setOnClickListener(this);

		initializeBaseView();

		initializeView();
	}

	/**
	 * Returns RESULT_CANCELED to the caller with extra_result_data set to true, then closes.
	 */
	public void onMenuHomePressed() {
		Intent data = new Intent();
		data.putExtra("extra_result_data", true);
		setResult(Activity.RESULT_CANCELED, data);
		finish();
	}

	public void onRadioButtonClicked(View view) {
		int id = view.getId();
		// Only a button that is now checked changes an answer. The yes and no ids set question 2,
		// and the three duration ids set question 3.
		boolean checked = ((RadioButton) view).isChecked();

		if (id == R.id.radio_yes) {
			if (checked)
				question2Answer = getResources().getString(R.string.radio_button_yes);
		} else if (id == R.id.radio_no) {
			if (checked)
				question2Answer = getResources().getString(R.string.radio_button_no);
		} else if (id == R.id.radio_less_than_hour) {
			if (checked)
				question3Answer = getResources().getString(R.string.radio_button_less_than_hour);
		} else if (id == R.id.radio_less_than_two_hour) {
			if (checked)
				question3Answer = getResources().getString(R.string.radio_button_less_than_two_hour);
		} else if (id == R.id.radio_more_than_two_hour) {
			if (checked)
				question3Answer = getResources().getString(R.string.radio_button_more_than_two_hour);

		}

	}

	public void saveFeedback() {

		// Question 6 is not required. The rating strings come from String.valueOf and are never
		// empty, so the texts of questions 1, 5 and 7 mainly decide this check.
		if (!isNull(question1.getText().toString()) && !isNull(question2Answer) && !isNull(question3Answer) && !isNull(question4Answer) && !isNull(question5.getText().toString())
				&& !isNull(question7.getText().toString())) {

			// The answer to question 1 must also pass the email pattern.
			if (isValidEmail(question1.getText().toString())) {

				if (!isNull(question2Answer) && !isNull(question3Answer) && !isNull(question4Answer) && !isNull(question5.getText().toString())
						&& !isNull(question7.getText().toString())) {
					// Online path: the record is built and posted on a new thread, and a failed
					// post falls back to the local table inside submitVote.
					if (isNetworkConnectionAvailable(FeedbackActivity.this)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								List<Feedback> listData = new ArrayList<Feedback>();
								// Locale.ENGLISH keeps the date digits and separators the same
								// whatever the device language.
								SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
								Date date = new Date();
								timeStamp = formatter.format(date);
								initDeviceData();

								Feedback feedback1 = new Feedback();

								feedback1.setQestion1(question1.getText().toString());
								feedback1.setQestion2(question2Answer);
								feedback1.setQestion3(question3Answer);
								feedback1.setQestion4(question4Answer);
								feedback1.setQestion5(question5.getText().toString());
								// An empty rating string is stored as an empty answer.
								if (isNull(question6Answer)) {
									feedback1.setQestion6("");

								} else {
									feedback1.setQestion6(question6Answer);

								}
								feedback1.setQuestion7(question7.getText().toString());

								if (possibleEmail != null && !possibleEmail.equalsIgnoreCase(""))
									feedback1.setEmailId(possibleEmail);
								else
									feedback1.setEmailId(" ");
								if (version != null && !version.equalsIgnoreCase(""))
									feedback1.setAppVersion(version);
								else
									feedback1.setAppVersion("0.0");

								if (timeStamp != null && !timeStamp.equalsIgnoreCase(""))
									feedback1.setTimestamp(timeStamp);
								else
									feedback1.setTimestamp("00:00:00");

								listData.add(feedback1);
								submitVote(listData);
							}
						}).start();
					} else {
						// Offline path: timeStamp and version are set on the calling thread before
						// the worker starts, so insterIntoDB reads them filled in.
						SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
						Date date = new Date();
						timeStamp = formatter.format(date);
						initDeviceData();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Stored with upload flag "NO", the same flag submitVote uses for
								// a failed post.
								insterIntoDB("NO");
							}
						}).start();
					}

					// Shown as soon as the worker thread starts on either path, without waiting
					// for the post or the insert to finish.
					ThanksDialog(this, "Thank You for your feedback");
				}

				else {
					ErrorDailogue(this, "please enter a valid answer");
				}
			} else
				ErrorDailogue(this, "Please enter a valid Email");
		}

		else {
			ErrorDailogue(this, "Please fill out the form");
		}
	}

	/**
	 * Same record building as the online path of saveFeedback, split across AsyncTask phases.
	 * onPreExecute builds the record on the UI thread, doInBackground posts it, and onPostExecute
	 * shows the thanks dialog.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {
		/**
		 * Filled in onPreExecute and read in doInBackground. AsyncTask runs those two phases in
		 * that order.
		 */
		List<Feedback> feedback;

		@Override
		protected String doInBackground(String... params) {
			submitVote(feedback);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			ThanksDialog(FeedbackActivity.this, "Thank You for your feedback");
		}

		@Override
		protected void onPreExecute() {
			feedback = new ArrayList<Feedback>();
			// This format uses the device default locale, unlike the Locale.ENGLISH formats in
			// saveFeedback, so the digits can differ.
			DateFormat df1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			timeStamp = df1.format(new Date());
			initDeviceData();

			System.out.println("possibleEmail:: " + possibleEmail);
			System.out.println("" + version);
			System.out.println("" + timeStamp);

			Feedback feedback1 = new Feedback();

			feedback1.setQestion1(question1.getText().toString());
			feedback1.setQestion2(question2Answer);
			feedback1.setQestion3(question3Answer);
			feedback1.setQestion4(question4Answer);
			feedback1.setQestion5(question5.getText().toString());
			if (isNull(question6Answer)) {
				feedback1.setQestion6("");

			} else {
				feedback1.setQestion6(question6Answer);

			}
			feedback1.setQuestion7(question7.getText().toString());

			if (possibleEmail != null && !possibleEmail.equalsIgnoreCase(""))
				feedback1.setEmailId(possibleEmail);
			else
				feedback1.setEmailId(" ");
			if (version != null && !version.equalsIgnoreCase(""))
				feedback1.setAppVersion(version);
			else
				feedback1.setAppVersion("0.0");

			if (timeStamp != null && !timeStamp.equalsIgnoreCase(""))
				feedback1.setTimestamp(timeStamp);
			else
				feedback1.setTimestamp("00:00:00");

			feedback.add(feedback1);
		}

	}

}
