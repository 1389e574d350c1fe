/*
 * Shows a splash screen with the app version, waits until the application reports that its splash
 * timeout is over, then fetches the current time over NTP and decides where the user goes.
 * startContextActivity keeps reposting mStartActivity until isSplashTimeout is true, then starts
 * SntpClientRequestTask once per activity instance, and its onPostExecute hands the date to
 * goToNextScreen. That method opens the tour download or tour selection screen when
 * getUserAuthentication passes, and otherwise calls doLogout and opens the registration or login
 * screen; the enable_aws_authentication resource picks the flow. Cancelling the progress dialog
 * stops the time task and closes the splash.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.SntpClient;
import com.zalnenor.android.database.user.User;
import com.zalnenor.android.ui.tour.selection.model.UserModel;
import com.zalnenor.android.ui.tour.selection.view.TourSelectionActivity;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class AuthSplashActivity extends Activity implements DialogInterface.OnCancelListener {

	@Inject
	protected DialogFactory dialogFactory;
	@Inject
	protected SharedPreferencesManager sharedPreferencesManager;
	@Inject
	protected RegistrationApi registration;
	@Inject
	protected AssetManagerUtil assetManagerUtil;

	public static final String TAG = "AuthSplashActivity";
	/**
	 * Only assigned when enable_aws_authentication is true, and getUserAuthentication reads it
	 * only under the same flag.
	 */
	private UserModel userModel;

	/**
	 * True once the next activity has been launched, so it is launched only
	 * once.
	 */
	private boolean mNextActivityLaunched;

	/**
	 * True once the application reports that the splash timeout is over.
	 */
	private boolean mTimeout;

	/**
	 * Kept so that onCancel can stop the time request while it is still running.
	 */
	private SntpClientRequestTask mGetDateTask;
	/**
	 * Set once the registration screen returns, so the next goToAuthScreen opens AuthActivity
	 * instead of showing registration again.
	 */
	private boolean skipRegistration = false;


	/**
	 * Event listener for cancel events of the progress dialog
	 * 
	 * @param dialog
	 *            the cancelled dialog
	 */
	@Override
	public void onCancel(final DialogInterface dialog) {
		FileLog.d(TAG, "AuthSplashActivityonCancel called for progress dialog");
		dialog.dismiss();
		dialog.cancel();
		// Cancelling with interrupt stops a pending NTP request, and AsyncTask skips onPostExecute
		// for a cancelled task, so the splash closes without routing anywhere.
		if(mGetDateTask != null && !mGetDateTask.isCancelled()){
			mGetDateTask.cancel(true);
		}
		finish();
	}

	/**
	 * Fields are injected first, then the version label is filled, then startApplication begins
	 * the timeout poll.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		((SmartMansionApplication) getApplicationContext()).applicationComponent
				.inject(this);
		super.onCreate(savedInstanceState);

		FileLog.d(TAG, "onCreate");

		setContentView(R.layout.activity_auth_splash);

		mTimeout = false;

		// Add version number to the screen
		final TextView versionText = (TextView) findViewById(R.id.version_text);

		String versionName = null;

		PackageInfo info;
		try {
			final String versionLabelText = getResources().getString(
					R.string.version_text);
			// The label string gets versionName appended directly, with no separator added; if the
			// package lookup throws, setText is skipped and the layout's own text stays.
			String tempVersionText = versionLabelText;
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (info != null) {
				versionName = info.versionName;
				tempVersionText = tempVersionText + versionName;
			}
			versionText.setText(tempVersionText);
		} catch (final PackageManager.NameNotFoundException e) {
			FileLog.e(TAG, "onCreate" + Log.getStackTraceString(e));
		}

		startApplication();

		// userModel is assigned after startApplication, but it is only read on the onPostExecute
		// path, which AsyncTask runs on a later main-loop pass, so it is set before use.
		if (getResources().getBoolean(R.bool.enable_aws_authentication)) {
			userModel = new UserModel(getApplication());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the poll still queued, so a closed splash neither stays referenced nor opens a screen.
		mHandler.removeCallbacks(mStartActivity);
	}

	@Override
	protected void onPause() {
		FileLog.d(TAG, "AuthSplashActivityonPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FileLog.d(TAG, "AuthSplashActivityonResume");
		if(((SmartMansionApplication)getApplication()).getInstrumentation()!=null){
			((SmartMansionApplication)getApplication()).getInstrumentation().visitScreen(TAG);
		}
	}
	private void goToAuthScreen() {
		FileLog.d(TAG, "goToAuthScreen ");
		// Registration is shown only when isRegistrationFeatureEnabled(0) is true, the API asks
		// for the screen and skipRegistration is false; request code 9999 is the one
		// onActivityResult matches.
		if (this.registration.isRegistrationFeatureEnabled(0)
				&& this.registration.shouldDisplayRegistrationScreen() && !skipRegistration) {
			this.registration.displayRegistrationScreen(this, 9999);
		}else {
			startActivity(new Intent(this, AuthActivity.class));
			finish();
		}
	}
	private void startApplication() {
		FileLog.d(TAG, "AuthSplashActivitystartApplication");
		// The timeout is read again on every call, so each poll sees the application's current
		// value.
		mTimeout = ((SmartMansionApplication) getApplication()).isSplashTimeout();
		startContextActivity();
	}

	/**
	 * While the timeout is not over, this reposts mStartActivity, which rereads isSplashTimeout,
	 * so the check repeats on each main-loop pass. mNextActivityLaunched makes the time task start
	 * only once, and a finishing splash starts none.
	 */
	protected void startContextActivity() {
		if (mNextActivityLaunched || isFinishing()) {
			return;
		}
		FileLog.d(TAG, "AuthSplashActivitystartContextActivity is timeout "+mTimeout);

		if (!mTimeout) {
			FileLog.d(TAG, "AuthSplashActivitystartContextActivity splash timeout not over");
			// wait for app to load
			mHandler.post(mStartActivity);
		} else {
			mNextActivityLaunched = true;
			mHandler.removeCallbacks(mStartActivity);

			/* Validate Password Expiry date */
			mGetDateTask = new SntpClientRequestTask();
			mGetDateTask.execute();
		}
	}

	/**
	 * Built when the activity is constructed on the main thread, so posted runnables run on the
	 * main loop.
	 */
	private final Handler mHandler = new Handler();

	private final Runnable mStartActivity = new Runnable() {
		public void run() {
			FileLog.d(TAG, " mStartActivity.run()");
			startApplication();
		}
	};

	/**
	 * Returns true only when the expiry date, parsed as yyyy-MM-dd at local midnight, is later
	 * than currentDate; an empty or unparsable string gives false. An expiry on the same day as
	 * currentDate parses to that day's midnight, which is not later than any time that day, so it
	 * gives false.
	 */
	private boolean isPasswordExpired(final String passcodeExpiryDate,
			final Date currentDate) {
		boolean passwordExpired = false;
		if (!TextUtils.isEmpty(passcodeExpiryDate)) {
			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd", Locale.ENGLISH);
			Date formattedExpiryDate;
			try {
				formattedExpiryDate = simpleDateFormat.parse(passcodeExpiryDate);
				FileLog.d(TAG, "Expiry Date for current password is "
						+ formattedExpiryDate.toString());
				FileLog.d(TAG, "Current Date is " + currentDate.toString());
				FileLog.d(TAG,"Current Date is validation return "+ formattedExpiryDate.compareTo(currentDate));
				if (formattedExpiryDate.compareTo(currentDate) > 0) {
					passwordExpired = true;
				} else {
					passwordExpired = false;
				}
			} catch (final ParseException e) {
				FileLog.d(TAG, "ParseException while parsing expiry date" + e);
			}
		} else {
			FileLog.d(TAG,
					"Expiry Date is null from the api, validate against password to get tour download path");
		}
		return passwordExpired;

	}

	/**
	 * In the AWS flow, the result is true only if the database holds at least one user and the
	 * first one is non-null, and that user's details are copied into the application user. In the
	 * other flow, the stored valid-password flag stays true only if a trip user exists and
	 * isPasswordExpired returns true for its expiry date; with no trip user, the stored flag is
	 * returned as is.
	 */
	protected boolean getUserAuthentication(final Date currentDate) {
		boolean valid = false;

		/** if aws flow set valid true if user in db else return false **/
		if (getResources().getBoolean(R.bool.enable_aws_authentication)) {
			FileLog.d(TAG, "getUserAuthentication called for aws auth flow");
			List<User> users = userModel.getUsers();
			if (users == null || users.size() == 0) {
				/* user not present in db so return false */
				FileLog.d(TAG,
						"getUserAuthentication return false as user not present in database");
				return false;
			}
			User user = users.get(0);
			if (user != null) {
				/* user present in db so return true */
				FileLog.d(TAG,
						"getUserAuthentication return true as user present in database");
				addUserDetailsForApplication(user);
				return true;
			} else {
				return false;
			}
		} else {
			if (sharedPreferencesManager != null) {
				valid = sharedPreferencesManager
						.getBoolean(
								"valid_password_already_entered_",
								false);
			}

			final SmartMansionApplication smartMansionApplication = ((SmartMansionApplication) getApplication());
			SmartMansion smartMansionApp = smartMansionApplication
					.getSmartMansionApp();
			final TUser tripUser = smartMansionApp.getUser();
			if (tripUser != null) {
				if (valid && isPasswordExpired(tripUser.getPasscodeExpiryDate(),currentDate)) {
					valid = true;
				} else {
					valid = false;
				}
			}
		}
		return valid;
	}

	private void goToNextScreen(final Date currentDate) {
		((SmartMansionApplication)getApplication()).setCurrentDate(currentDate);
		if (getUserAuthentication(currentDate)) {
			goToDownloadScreen();
			finish();
		} else {
			doLogout();
		}
	}

	/**
	 * Resets the password flag, clears the current user and the tour_data entry, then commits;
	 * nothing happens when no preferences manager was injected.
	 */
	protected void clearUserAuthentication() {
		FileLog.d(TAG, "delete tour data obtained for valid password is ");

		if (sharedPreferencesManager != null) {
			/* Reset the valid password flag in local storage */
			sharedPreferencesManager.putBoolean(
					"valid_password_already_entered_",
					false);
			final SmartMansion smartMansionApp = ((SmartMansionApplication) getApplication())
					.getSmartMansionApp();
			if ((smartMansionApp != null) && (smartMansionApp.getUser() != null)) {
				smartMansionApp.getUser().clearUser();
			}
			sharedPreferencesManager.putString(
					"tour_data", null);
			sharedPreferencesManager.commit();
		}

	}

	private void doLogout() {
		FileLog.d(TAG, "do logout");
		/* Remove the downloaded tour data from the applications */
		if (!getResources().getBoolean(R.bool.enable_aws_authentication)) {
			clearUserAuthentication();
			assetManagerUtil.deleteFile(SmartMansion.getContentStoragePath());
		}

		goToAuthScreen();
	}

	private void goToDownloadScreen() {
		FileLog.d(TAG, "go to download screen");
		Intent intent = null;
		// The AWS flow opens tour selection and the other flow opens DownloadTourActivity; the
		// splash finishes either way.
		if (getResources().getBoolean(R.bool.enable_aws_authentication)) {
			intent = new Intent(this, TourSelectionActivity.class);
			startActivity(intent);
		} else {
			intent = new Intent(this, DownloadTourActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Fetches network time off the main thread, while onPreExecute and onPostExecute run on the
	 * main thread around it to show and hide the progress dialog.
	 */
	class SntpClientRequestTask extends AsyncTask<Void, Integer, Boolean> {
		final SntpClient sntpClient;

		public SntpClientRequestTask() {
			sntpClient = new SntpClient();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true,R.string.message_password_expiry_validation_in_progress);
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			// Asks a public NTP pool host for the time; the Boolean says whether getNtpTime can be
			// read in onPostExecute.
			return sntpClient.requestTime("0.centos.pool.ntp.org", 5000);
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			Date currentDate = null;
			if (result) {
				currentDate = new Date(sntpClient.getNtpTime());
				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				FileLog.d(TAG, "Current NTP Date & Time " + currentDate.toString());
				FileLog.d(TAG, "Current NTP Date & Time Formatted "	+ formatter.format(currentDate));
			} else {
				// On failure the device clock is used, so routing still happens, checked against
				// local time.
				currentDate = new Date();
			}
			// Marks the finished task as cancelled, so a later onCancel finds isCancelled true and
			// skips cancelling it again.
			cancel(true);
			goToNextScreen(currentDate);
			// The dialog is hidden only after routing, by which point goToNextScreen may already
			// have started another screen or called finish.
			showProgress(false,R.string.message_password_expiry_validation_in_progress);
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 9999 is the request code passed in goToAuthScreen. With RESULT_OK, goToAuthScreen now
		// opens AuthActivity; with RESULT_CANCELED the splash closes; any other result code does
		// nothing.
		case 9999:
			if (resultCode == Activity.RESULT_OK) {
				skipRegistration = true;
				goToAuthScreen();
			} else if (resultCode == Activity.RESULT_CANCELED) {
					FileLog.d(TAG, "Log in operation result Login Cancelled or skipped");
					skipRegistration = true;
					finish();
			}
			break;
		}
	}

	private void showProgress(boolean isShow, int messageId) {
		final String loadingMessage = getResources().getString(messageId);
		// The same call shows or hides the dialog depending on isShow; this activity is passed as
		// the cancel listener, so cancelling the dialog reaches onCancel.
		dialogFactory.showProgressDialog(loadingMessage, isShow, AuthSplashActivity.this, this);
	}

	/**
	 * Copies name, password, pdf link and tour distance from the database user onto the
	 * application's current user and stores it back; nothing happens when the application is some
	 * other class.
	 */
	private void addUserDetailsForApplication(User user) {
        if (getApplication() instanceof SmartMansionApplication) {
            TUser userInfo = ((SmartMansionApplication) getApplication()).getCurrentUser();
            userInfo.setUserName(user.getUserName());
            userInfo.setPassCode(user.getUserPassword());
            userInfo.setHotelPDFUrl(user.getUserPdfLink());
            userInfo.setTourDistance(user.getUserTourDistance());
            ((SmartMansionApplication) getApplication()).setCurrentUser(userInfo);
        }
	}
}
