/*
 * Lists the tours of one mansion, or the user's rides when the ride feature resource is on, and
 * lets the user download, delete and open them. onCreate resolves the mansion or user, builds list
 * items from the matching map, and hands them to DownloadToursListAdapter. Opening a tour may ask
 * for a password before TourActivity starts; its result can switch to a paired tour or close this
 * screen. When content is embedded in the app, onCreate may ask for storage and location
 * permissions and then copy and unzip the tours. Otherwise, after an upgrade, it wipes stored
 * content after a short delay. Both paths end in onTourInitialized, which rebuilds the list.
 */
package com.belritix.smartmansions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.app.TourUnzipManager;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.tools.DownloadToursListAdapter;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.DownloadTourListItem;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.IconResourceHelper;
import com.belritix.smartmansions.utils.NetworkUtils;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.SpanTokenHelper;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadToursPopupActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		TourUnzipManager.TourInitializationListener,
		DialogInterface.OnCancelListener {

	/**
	 * Log tag, also passed to the instrumentation as the screen name in onResume.
	 */
	private final static String TAG = "DownloadTourView";

	/**
	 * Set to this activity in onCreate and used as the context for dialogs, permission requests
	 * and system services.
	 */
	private Activity mContext;
	private ListView mMansionsList;

	private TextView mBackButton;
	private ImageButton mMenuButton;
	private DownloadToursListAdapter mListAdapter;

	private Button mCancelButton;
	private TextView mSelectLanguage;
	private IconResourceHelper mIconResourceHelper;
	/**
	 * Set only when the ride feature is off; its name becomes the header text.
	 */
	private TMansion mMansion;
	/**
	 * Tour name to tour. Filled only when the ride feature is off, and null otherwise, so each
	 * lookup checks the same resource flag before using a map.
	 */
	private Map<String, TTour> mTourMap;
	/**
	 * Ride name to ride. Filled only when the ride feature is on.
	 */
	private Map<String, TRide> mRideMap;
	/**
	 * Read from the launch intent and passed to the list adapter together with the position below.
	 */
	private boolean mStartAutodownload = false;
	private int mStartAutodownloadPosition = 0;
	private String mMansionId = "";
	private DialogFactory mDialogFactory;
	/**
	 * Created in onCreate. The version, upgrade, download-state and password-flag helpers all read
	 * and write through it.
	 */
	protected SharedPreferencesManager mSharedPreferencesManager = null;

	/**
	 * Created with the activity on the main thread, so the delayed wipe in deleteData also runs
	 * there.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Created in onCreate after the mansion or user check, so it is still null if onCreate
	 * finished early.
	 */
	private AssetManagerUtil utils = null;

	/**
	 * Passes the app name string resource to BaseActivity.
	 */
	public DownloadToursPopupActivity() {
		super(R.string.app_name);
	}

	/**
	 * Collects only the permissions not yet granted. The request uses code 105, which
	 * onRequestPermissionsResult handles.
	 */
	private void checkAndDisplayPermissionDialog() {

		List<String> permissions = new ArrayList<String>();

		if (ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

		if (ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

		// When every permission is already held, no request is made and the copy runs straight
		// away, but only after an upgrade.
		if (!permissions.isEmpty()) {
			String[] params = permissions.toArray(new String[permissions.size()]);

			// The feature configuration decides whether a custom explanation dialog appears before
			// the system prompt.
			if (mFeatureConfiguration.shouldShowPermissionExplanationDialog()) {
				showPermissionNeedDialog(params);
			} else {
				ActivityCompat
						.requestPermissions(mContext, params, 105);
			}
		} else {
			// launch only if upgraded.
			if (getAppUpgradePrefs() || isAppUpdated()) {
				// getAppUpgradePrefs is checked first. Only when it is false does isAppUpdated
				// run, which also stores the current version code.
				startTourCopyAndUnzipTask();
			}
		}

	}

	/**
	 * Builds a fresh list each call, so the downloaded flags reflect what exists on disk right
	 * now. Item order follows the map's iteration order.
	 */
	private ArrayList<DownloadTourListItem> getListData() {
		ArrayList<DownloadTourListItem> listArray = new ArrayList<DownloadTourListItem>();
		String tourName;
		String officialTourName;
		String icon;
		boolean downloaded;
		// Rides all use the same English-language icon and show their name as both the key and the
		// display name.
		if (getResources().getBoolean(R.bool.enable_ride_feature)) {
			for (TRide ride : mRideMap.values()) {
				downloaded = utils.exists(ride.getContentPath());
				listArray.add(new DownloadTourListItem(R.drawable.language_english, ride.getName(),
						ride.getName(), downloaded, false, false, false));
			}
		} else {
			for (TTour tour : mTourMap.values()) {
				// Tours whose type is "demo", in any letter case, are left out of the list.
				if (!"demo".equalsIgnoreCase(tour.getTourType())) {
					downloaded = utils.exists(tour.getContentPath());
					icon = tour.getIcon();
					tourName = tour.getName();
					officialTourName = tour.getDisplayName();
					listArray.add(new DownloadTourListItem(mIconResourceHelper.getDrawableIdentifier(icon),
							tourName, officialTourName, downloaded, false, false, false));
				}
			}
		}
		return listArray;
	}

	/*
	 * display tour with out password entry
	 */
	private void goToTour(String mansionId, String tourName, boolean isAutoplay) {

		// Request code 103 brings the tour's result back to onActivityResult, where it can trigger
		// a tour switch or finish this screen.
		Intent startTourActivity = new Intent(mContext, TourActivity.class);
		startTourActivity.putExtra("extra_mansion_id", mansionId);
		startTourActivity.putExtra("extra_mansion_tour_name", tourName);
		startTourActivity.putExtra("extra_autoplay_audio", isAutoplay);
		startActivityForResult(startTourActivity, 103);
	}

	/**
	 * Stops at the first denied entry. An empty array, which a cancelled request produces, also
	 * yields false, because the flag starts false and the loop never runs.
	 */
	private boolean isAllPermissionsGranted(final int[] grantResults) {
		boolean bGranted = false;
		for (int i : grantResults) {
			bGranted = (i == PackageManager.PERMISSION_GRANTED);
			if (!bGranted) {
				break;
			}
		}
		return bGranted;
	}

	/**
	 * A negative request code is clamped to 0; for example, -1 becomes 0.
	 */
	public static void launchPopup(Activity parentActivity, int requestCode,
			String mantiondId) {
		FileLog.d(TAG, "launchPopup for result");
		Intent intent = new Intent(parentActivity,
				DownloadToursPopupActivity.class);
		if (requestCode < 0) {
			requestCode = 0;
		}
		intent.putExtra("extra_mansion_id", mantiondId);
		parentActivity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Adds the auto-download flag and list position, which onCreate reads back and gives to the
	 * adapter.
	 */
	public static void launchPopup(Activity parentActivity, int requestCode,
			boolean startAutoDownload, int startAutoDownloadPosition,
			String mantiondId) {
		FileLog.d(TAG, "launchPopup for result");
		Intent intent = new Intent(parentActivity,
				DownloadToursPopupActivity.class);
		if (requestCode < 0) {
			requestCode = 0;
		}
		intent.putExtra("extra_start_autodownload", startAutoDownload);
		intent.putExtra("extra_start_autodownload_position",
				startAutoDownloadPosition);
		intent.putExtra("extra_mansion_id", mantiondId);
		parentActivity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Starts without a result. FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
	 * Activity. No mansion id is added.
	 */
	public static void launchPopup(Context context) {
		FileLog.d(TAG, "launchPopup");
		Intent intent = new Intent(context, DownloadToursPopupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Fills the app name into the permission message, then asks SpanTokenHelper to style the part
	 * marked by "##" tokens with link color and underline and make it open the privacy policy
	 * page.
	 */
	private void makePrivacyPolicyClickable(TextView permissionMessageText) {
		String appName = getString(R.string.app_name);
		String message = getString(R.string.permission_message, appName);

		SpanTokenHelper sth = new SpanTokenHelper();

		CharSequence defaultSpan = sth.setSpanBetweenTokens(
				message,
				"##",
				new ForegroundColorSpan(getResources().getColor(
						R.color.text_link)),
				new UnderlineSpan(),
				new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						launchPrivacyPolicyWeb();
					}
				}
		);

		permissionMessageText.setText(defaultSpan);
		permissionMessageText.setGravity(Gravity.CENTER);
		// This call needed to make hyperlink clickable.
		permissionMessageText.setMovementMethod(LinkMovementMethod.getInstance());
		permissionMessageText.setVisibility(View.VISIBLE);
	}

	/**
	 * Shown by goToTour(String) when the tour's content path is missing or not on disk. OK only
	 * dismisses it.
	 */
	private void showDownloadTourDialog() {
		AlertDialog.Builder downloadTourAlert = new AlertDialog.Builder(this);
		downloadTourAlert.setTitle(getString(R.string.popup_download_title_text));
		downloadTourAlert.setMessage(getString(R.string.popup_download_message_text));
		downloadTourAlert.setPositiveButton(getString(R.string.popup_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		downloadTourAlert.show();
	}

	/**
	 * Allow dismisses the dialog and then shows the system prompt with code 105. Deny only
	 * dismisses it, so nothing is requested and the copy does not start.
	 */
	private void showPermissionNeedDialog(final String[] permissions) {
        final ViewGroup layout = (ViewGroup) LayoutInflater.from(this)
				.inflate(R.layout.permissions_dialog, null);
        Button denyBtn = layout.findViewById(R.id.button_deny);
        Button allowBtn = layout.findViewById(R.id.button_allow);
        TextView permissionMessageText = layout.findViewById(R.id.permission_message_text);

        if (permissionMessageText != null) {
			TypefaceUtils.setTypeFace(permissionMessageText, Typeface.NORMAL);
			makePrivacyPolicyClickable(permissionMessageText);
		}

        AlertDialog.Builder permissionAlert = new AlertDialog.Builder(this);
        permissionAlert.setView(layout);
        final Dialog permissionAlertDialog = permissionAlert.create();

        allowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				permissionAlertDialog.dismiss();
				ActivityCompat.requestPermissions(mContext, permissions, 105);
			}
		});

        denyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                permissionAlertDialog.dismiss();
			}
		});
		permissionAlertDialog.show();
	}


	/**
	 * The same method shows or hides the dialog, depending on bShow. This activity is also the
	 * cancel listener, and its onCancel only logs.
	 */
	private void showProgress(boolean bShow) {
		String message = getResources().getString(
				R.string.please_wait_tour_initialization);
		mDialogFactory.showProgressDialog(message, bShow, this, this);
	}

	/**
	 * Request code 100 returns the chosen language to onActivityResult, which puts it in the
	 * language label.
	 */
	private void startSelectLanguageActivity() {
		sendClickEventTracking("DownloadTourView", "Select Language");
		SelectLanguagePopupActivity.launchPopup(this, 100);
	}

	/**
	 * Stores the current version and clears the upgrade flag before starting, so the next
	 * checkAndDisplayPermissionDialog call does not copy again. TourUnzipManager receives this
	 * activity as its listener, whose callbacks hide the progress dialog.
	 */
	private void startTourCopyAndUnzipTask() {
		updateAppVersion();
		setAppUpgradePrefs(false);
		showProgress(true);
		TourUnzipManager tourUnzipManager = new TourUnzipManager(
				getApplication(), this);
		tourUnzipManager.copyAndUnzipTour();
	}

	/*
	 * Asks for the tour password and opens the tour once it is entered
	 * correctly.
	 */
	public void authenticateUserWithPassword(final String tourname,
			final String password) {
		// The check ignores letter case. The dialog closes only on a match, and a miss shows the
		// wrong-password text and keeps it open. Cancel closes it without opening the tour.
		FileLog.d(TAG, TAG + "authenticateUserWithPassword called ");

		final ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext)
				.inflate(R.layout.password_entry_dialog, null);

		final Button cancel = (Button) layout
				.findViewById(R.id.enter_password_cancel);
		final Button ok = (Button) layout.findViewById(R.id.enter_password_ok);

		final EditText passwordEditText = (EditText) layout
				.findViewById(R.id.passwordEdit);
		final TextView wrongPasswordText = (TextView) layout
				.findViewById(R.id.wrong_password_text);

		final AlertDialog.Builder passwordEntryAlert = new AlertDialog.Builder(
				mContext);
		passwordEntryAlert.setView(layout);
		final Dialog passwordEntryAlertDialog = passwordEntryAlert.create();
		passwordEntryAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// OK stays disabled until at least four characters are typed. For example, "abc" keeps it
		// disabled and "abcd" enables it.
		ok.setEnabled(false);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				hideSoftKeyboard(v);

				boolean isPasswordCorrect = false;

				if (passwordEditText != null) {
					// The result is passed to handlePasswordEntry either way. Only a true result
					// stores the per-tour flag and starts the tour.
					if (passwordEditText.getText() != null
							&& passwordEditText.getText().toString()
									.equalsIgnoreCase(password)) {
						isPasswordCorrect = true;
					}
				}
				if (isPasswordCorrect) {

					handlePasswordEntry(true, tourname);

					passwordEntryAlertDialog.dismiss();
				} else {
					handlePasswordEntry(false, tourname);

					if (wrongPasswordText != null)
						wrongPasswordText.setVisibility(View.VISIBLE);

				}

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				hideSoftKeyboard(v);

				passwordEntryAlertDialog.dismiss();
			}
		});

		passwordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s != null && s.toString().length() >= 4) {
					ok.setEnabled(true);
				} else {
					ok.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		/**
		 * Transparent dialog background on API 20 and below.
		 */
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
			// Runs only on API level 20 and below, where the dialog window gets a transparent
			// background.
			if (passwordEntryAlertDialog.getWindow() != null) {
				passwordEntryAlertDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(ContextCompat.getColor(mContext,
								android.R.color.transparent)));
			}
		}
		passwordEntryAlertDialog.show();

	}

	/**
	 * Called after the delete confirmation returns under code 101. The adapter is told whether the
	 * delete worked, for that list position. Nothing happens when the tour has no content path.
	 */
	public void deleteContent(final String tourName, final int position) {

		String path = getContentPath(tourName);
		if (!TextUtils.isEmpty(path)) {
			boolean result = utils.deleteFile(path);
			// notify the list adapter.
			if (mListAdapter != null) {
				mListAdapter.refreshView(result, position);
			}
		}
	}

	/**
	 * Opens the tour through the availability and password checks, then sets RESULT_OK for whoever
	 * launched this screen.
	 */
	public void downloadComplete(final String tourName) {
		goToTour(tourName);
	
		setResult(Activity.RESULT_OK);
	}

	/**
	 * Returns the stored upgrade flag only when the wipe-on-upgrade resource is on. Otherwise it
	 * is always false, whatever is stored.
	 */
	protected boolean getAppUpgradePrefs() {

		Log.d(TAG, "getAppUpgradePrefs");

		boolean bReturn = false;

		boolean bWipeEnabled = getResources().getBoolean(
				R.bool.wipe_app_content_embedded_on_upgrade);
		// check for wipe feature enabled for the app or otherwise.

		if (bWipeEnabled && mSharedPreferencesManager != null) {
			bReturn = mSharedPreferencesManager.getBoolean(
					SharedPreferencesManager.PREFS_APP_UPGRADE, false);
		}

		return bReturn;

	}

	/**
	 * Picks the ride map or the tour map according to the feature resource. Returns null when the
	 * map is missing, empty or lacks the name.
	 */
	public String getContentPath(final String tourName) {
		if (getResources().getBoolean(R.bool.enable_ride_feature)) {
			if (mRideMap != null && !mRideMap.isEmpty()
					&& mRideMap.containsKey(tourName)) {
				return mRideMap.get(tourName).getContentPath();
			}
		} else {
			if (mTourMap != null && !mTourMap.isEmpty()
					&& mTourMap.containsKey(tourName)) {
				return mTourMap.get(tourName).getContentPath();
			}
		}
		return null;

	}

	/**
	 * Same lookup as getContentPath, but for the download location.
	 */
	public String getDownloadPath(final String tourName) {
		if (getResources().getBoolean(R.bool.enable_ride_feature)) {
			if (mRideMap != null && !mRideMap.isEmpty()
					&& mRideMap.containsKey(tourName)) {
				return mRideMap.get(tourName).getDownloadPath();
			}
		} else
			if (mTourMap != null && !mTourMap.isEmpty()
					&& mTourMap.containsKey(tourName)) {
				return mTourMap.get(tourName).getDownloadPath();
			}
		return null;
	}

	/**
	 * Rides have no mansion, so ride mode returns an empty string. In tour mode an unknown name
	 * gives null.
	 */
	public String getMansionId(final String tourName) {
		if (getResources().getBoolean(R.bool.enable_ride_feature)) {
			return "";
		} else {
			if (mTourMap != null && !mTourMap.isEmpty()
					&& mTourMap.containsKey(tourName)) {
				return mTourMap.get(tourName).getMansionId();
			}
		}
		return null;

	}

	/**
	 * Falls back to the given default when nothing has been stored yet, or when the preferences
	 * manager is absent.
	 */
	protected int getPreviousAppVersionCode(final int defaultVersion) {
		Log.d(TAG, "getPreviousAppVersionCode");

		int output = defaultVersion;

		if (mSharedPreferencesManager != null) {
			output = mSharedPreferencesManager.getInt(
					SharedPreferencesManager.PREFS_INSTALLED_APP_VERSION,
					defaultVersion);
		}

		Log.d(TAG, "getPreviousAppVersionCode return " + output);

		return output;

	}

	/**
	 * Returns the stored name for a known key and null otherwise. handlePasswordEntry uses the
	 * null to avoid launching an unknown tour.
	 */
	public String getTourName(final String tourName) {
		if (getResources().getBoolean(R.bool.enable_ride_feature)) {
			if (mRideMap != null && !mRideMap.isEmpty()
					&& mRideMap.containsKey(tourName)) {
				return mRideMap.get(tourName).getName();
			}
		} else if (mTourMap != null && !mTourMap.isEmpty()
				&& mTourMap.containsKey(tourName)) {
			return mTourMap.get(tourName).getName();
		}
		return null;
	}

	/**
	 * Every tour uses the same password resource, whatever tourname is passed.
	 */
	public String getTourPassword(final String tourname) {
		return mContext.getResources().getString(R.string.customer_password);
	}

	protected boolean getTourPasswordEntryPreference(final String tourname) {

		// The key is per tour. For a tour named "TourA" it is
		// "valid_password_already_entered_TourA".
		String key = "valid_password_already_entered"
				.concat("_").concat(
						tourname);

		return mSharedPreferencesManager != null
				&& mSharedPreferencesManager.getBoolean(key, false);

	}

	/**
	 * Content must exist on disk first. A non-empty password is requested only until it has been
	 * entered correctly once for that tour. An empty password resource skips the dialog entirely.
	 */
	public void goToTour(final String tourName) {
		boolean bAvailable = isContentAvailable(tourName);

		if (bAvailable) {
			String password = getTourPassword(tourName);

			if (!TextUtils.isEmpty(password)
					&& !getTourPasswordEntryPreference(tourName)) {
				authenticateUserWithPassword(tourName, password);
			} else {
				handlePasswordEntry(true, tourName);
			}

		} else {
			showDownloadTourDialog();
		}

	}

	/**
	 * Saves that a download is running, and at which list position, so the state outlives this
	 * screen. It writes only when the saved flag or the adapter reports a running download.
	 */
	protected void handleActivityBackPress() {
		if (mSharedPreferencesManager != null && mListAdapter != null) {
			boolean isDownloadRunning = mSharedPreferencesManager.getBoolean(
					SharedPreferencesManager.PREFS_IS_DOWNLOAD_IN_PROGRESS, false)
					|| mListAdapter.isDownloadInProgress();
			if (isDownloadRunning) {
				mSharedPreferencesManager.putBoolean(
						SharedPreferencesManager.PREFS_IS_DOWNLOAD_IN_PROGRESS, true);
				mSharedPreferencesManager
						.putInt(SharedPreferencesManager.PREFS_DOWNLOAD_IN_PROGRESS_POSITION,
								mListAdapter.getDownloadingPosition());
				mSharedPreferencesManager.commit();
			}
		}

	}

	/**
	 * Hook called in onCreate after the preferences manager exists and before the extras are read.
	 * Subclasses can override it.
	 */
	protected void handleActivityCreation() {

	}

	/**
	 * A valid entry marks the tour's password as already entered, then launches TourActivity with
	 * its mansion id and the configured autoplay setting.
	 */
	protected void handlePasswordEntry(boolean bValidPasswordEntered,
			String tourname) {

		Log.d(TAG, "handlePasswordEntry for " + tourname + " as valid "
				+ bValidPasswordEntered);

		String name = getTourName(tourname);
		if (bValidPasswordEntered && !TextUtils.isEmpty(name)) {
			setTourPasswordEntryPreference(true, tourname);
			goToTour(getMansionId(tourname), name, mFeatureConfiguration
					.isAutoPlayAudioEnabled());
		}
	}

	/**
	 * Uses the window token of the view that was tapped. A null view does nothing.
	 */
	public void hideSoftKeyboard(View ediTextControl) {
		if (ediTextControl != null) {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(ediTextControl.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Reports an upgrade only when a stored version exists that differs from the configured
	 * last_version_code and is lower than the installed one.
	 */
	protected boolean isAppUpdated() {
		Log.d(TAG, "isAppUpdated called");
		boolean bReturn = false;

		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			if (pinfo != null) {
				int versionCode = pinfo.versionCode;

				int configuredVersionCode = getResources().getInteger(
						R.integer.last_version_code);

				Log.d(TAG, "Current app version code is" + versionCode
						+ " configured versionCode:" + configuredVersionCode);

				// With no stored value, the previous version equals the configured one, so a first
				// run reports false.
				int previousAppVersionCode = getPreviousAppVersionCode(configuredVersionCode);

				// For example: stored 5, configured 7, installed 8 gives true. Stored 7,
				// configured 7 gives false.
				bReturn = (previousAppVersionCode != configuredVersionCode && versionCode > previousAppVersionCode);

				// Storing the installed version here makes a later call in the same install return
				// false. For example, with stored 8 and installed 8, 8 > 8 fails.
				updateAppVersion();

			}

		} catch (PackageManager.NameNotFoundException e) {
			FileLog.e(TAG, TAG + "onCreate" + Log.getStackTraceString(e));
		}

		Log.d(TAG, "isAppUpdated return with " + bReturn);
		return bReturn;
	}

	/**
	 * An empty or null path returns false at once, without touching the file system.
	 */
	public boolean isContentAvailable(final String tourName) {

		boolean bAvailable = false;
		String path = getContentPath(tourName);
		FileLog.d(TAG, "isContentAvailable called for path " + path);
		if (!TextUtils.isEmpty(path)) {
			bAvailable = utils.exists(path);
		} else {
			return false;
		}
		FileLog.d(TAG, "isContentAvailable returns " + bAvailable);

		return bAvailable;
	}

	/**
	 * Opens the configured privacy policy URL with ACTION_VIEW, which lets the system choose the
	 * app that shows it.
	 */
	public void launchPrivacyPolicyWeb() {
		String url = getResources().getString(R.string.privacy_web_url);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Codes: 100 is the language picker, 101 is the delete confirmation, and 103 is TourActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		
		super.onActivityResult(requestCode, resultCode, intent);
		
		switch (requestCode) {
		case 100:
			if (resultCode == Activity.RESULT_OK) {
				String lang = intent.getStringExtra(SelectLanguagePopupActivity.INTENT_EXTRA_SELCTED_LANGUAGE);
				if (lang != null) {
					mSelectLanguage.setText(lang);
				}
			}
			break;
		// The confirmation popup returns the list position and tour name given to it by
		// showDeleteConfirmationPopup.
		case 101:
			if (resultCode == Activity.RESULT_OK) {

				if (intent != null) {
					Bundle extras = intent.getExtras();

					if (extras != null) {
						int position = extras.getInt(PopupActivity.INTENT_EXTRA_PARAMS_INT);
						String tourname = extras
								.getString(PopupActivity.INTENT_EXTRA_PARAMS_TEXT);
						if (tourname != null) {
							deleteContent(tourname, position);
						}
					}

				}

			}
			break;

		// An OK result without the switch flag closes this screen. Other result codes leave it
		// open.
		case 103:
			
			if (resultCode == RESULT_OK) {

				// A null intent counts as no switch request.
				boolean isSwitchTourRequest = intent != null
						&& intent.getBooleanExtra(
								"extra_tour_switch_command", false);

				if (isSwitchTourRequest) {
					String tourname = intent
							.getStringExtra("extra_mansion_tour_name");
					switchTour(tourname);
				} else
					finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The cancelled result is set before super.onBackPressed. Any running download is then stopped
	 * through onCancelPressed.
	 */
	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed(), which finishes the activity and sends its result.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();

		onCancelPressed();
		finish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d(TAG, TAG + "onCancel called for progress dialog");

	}

	/**
	 * Stops only the download at the position the adapter reports as downloading.
	 */
	public void onCancelPressed() {
		sendClickEventTracking("Download Cancel", "DownloadTourView");
		if (mListAdapter.isDownloadInProgress()) {
			if (mListAdapter != null) {
				mListAdapter.stopDownloadFile(mListAdapter
						.getDownloadingPosition());
			}
		}
	}

	/**
	 * Dispatches on the view id. The cancel button sets a cancelled result and stops the download
	 * but leaves the screen open.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		FileLog.d(TAG, "onClick : " + id);
		if (id == R.id.action_bar_menu_button) {
			getSlidingMenu().toggle();
		} else if (id == R.id.download_tours_cancel) {
			setResult(Activity.RESULT_CANCELED);
			onCancelPressed();
		} else if (id == R.id.back_button) {
			onBackPressed();
		} else if (id == R.id.text_language) {
			startSelectLanguageActivity();
		}
	}

	/**
	 * Order matters: the content view is set before any findViewById, and the preferences manager
	 * is created before handleActivityCreation and the version checks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FileLog.d(TAG, "onCreate");
		// Stored before any dialog or permission helper below uses it.
		mContext = this;

		mDialogFactory = new DialogFactory();
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_download_tours);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mSharedPreferencesManager = new SharedPreferencesManager(
				getApplicationContext(), SharedPreferencesManager.PREFS_FILE_NAME);

		handleActivityCreation();

		// Without extras, mMansionId keeps its empty default and auto-download stays off.
		if (getIntent().getExtras() != null) {
			mStartAutodownload = getIntent().getBooleanExtra(
					"extra_start_autodownload", false);
			mStartAutodownloadPosition = getIntent().getIntExtra(
					"extra_start_autodownload_position", 0);
			mMansionId = getIntent().getStringExtra("extra_mansion_id");
		}
		// Tour mode needs a mansion and ride mode needs a user. If either is missing, the activity
		// finishes with RESULT_CANCELED before any views are set up.
		if (!getResources().getBoolean(R.bool.enable_ride_feature)) {
			mMansion = mMansionId != null ? ((SmartMansionApplication) getApplication())
					.getSmartMansionApp().getMansion(mMansionId)
					: null;

			if (mMansion == null) {
				setResult(Activity.RESULT_CANCELED);
				finish();
				return;
			}
			mTourMap = mMansion.getTourMap();
		} else {
			TUser user = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getUser();
			if (user == null) {
				setResult(Activity.RESULT_CANCELED);
				finish();
				return;
			}
			mRideMap = user.getTourMap();
		}

		utils = new AssetManagerUtil(getApplicationContext());
		mIconResourceHelper = new IconResourceHelper(getResources(),
				getPackageName());

		mMansionsList = (ListView) findViewById(R.id.mantions_list);
		mMansionsList.setOnItemClickListener(this);
		// getListData needs utils and mIconResourceHelper, so both are created just above.
		mListAdapter = new DownloadToursListAdapter(this,
				R.layout.download_content_list_item, getListData(),
				mStartAutodownload, mStartAutodownloadPosition);

		mMansionsList.setAdapter(mListAdapter);

		mSelectLanguage = (TextView) findViewById(R.id.text_language);
		TypefaceUtils.setTypeFace(mSelectLanguage, Typeface.NORMAL);
		String[] supportedLangArray = getResources().getStringArray(
				R.array.select_language_list);
		// With a single supported language, the label is fixed and not clickable. With several,
		// tapping it opens the language picker.
		if (supportedLangArray.length == 1) {
			String lang = supportedLangArray[0];
			if (lang != null) {
				mSelectLanguage.setText(lang);
			}
		} else {
			mSelectLanguage.setOnClickListener(this);
		}
		mCancelButton = (Button) findViewById(R.id.download_tours_cancel);
		mCancelButton.setOnClickListener(this);

		mBackButton = (TextView) findViewById(R.id.back_button);
		// Clears the back button label text.
		mBackButton.setText(null);

		mMenuButton = (ImageButton) findViewById(R.id.action_bar_menu_button);
		mMenuButton.setOnClickListener(this);

		TextView mTextView = (TextView) findViewById(R.id.text_download_header);
		TypefaceUtils.setTypeFace(mTextView, Typeface.BOLD);
		if (mMansion != null) {
			mTextView.setText(mMansion.getName());
		} else {
			mTextView.setText(getResources().getString(
					R.string.download_header_text));
		}

		TextView selectLangText = (TextView) findViewById(R.id.text_select_language);
		TypefaceUtils.setTypeFace(selectLangText, Typeface.BOLD);

		// set the Above View
		initializeBaseView();

		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// The main menu fragment fills the sliding menu's behind view. Full-screen touch mode lets
		// a swipe anywhere open it.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MainMenuFragment(), "mainMenuFragment").commit();

		// full-screen touch mode for the sliding menu
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		// Embedded content goes through the permission check and, after an upgrade, the copy.
		// Otherwise an upgrade wipes stored content.
		if (mFeatureConfiguration != null
				&& mFeatureConfiguration.isAppContentEmbedded()) {
			checkAndDisplayPermissionDialog();
		} else if (isAppUpdated()) {
			// The wipe runs 500 ms later on the main thread while the progress dialog shows.
			// deleteData then calls onTourInitialized to hide it.
			showProgress(true);
			mHandler.postDelayed(deleteData, 500);
		}

	}

	/**
	 * List taps are only logged here.
	 */
	@Override
	public void onItemClick(AdapterView<?> lv, View itemview, int position,
			long id) {
		FileLog.d(TAG, "onItemClick called ");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 105 is the storage and location request. With embedded content, full approval
		// starts the copy; otherwise it lets the adapter open its tour.
		if (requestCode == 105) {
			// If request is cancelled, the result arrays are empty.
			if (isAllPermissionsGranted(grantResults)) {

				if (mFeatureConfiguration.isAppContentEmbedded()) {
					startTourCopyAndUnzipTask();
				} else {
					mListAdapter.goToTour();
				}
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.permission_denial_message),
						Toast.LENGTH_LONG).show();
			}
		} else if(requestCode == 106) {
			// Code 106 only shows a grant or denial toast.
			if (isAllPermissionsGranted(grantResults)) {
				Toast.makeText(this,
						getResources().getString(R.string.permission_grant_message),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.permission_denial_message),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		((SmartMansionApplication) getApplication()).getInstrumentation()
				.visitScreen(TAG);
	}

	/**
	 * The progress dialog is hidden and the list is left as it was.
	 */
	@Override
	public void onTourInitializationFailed() {
		// stop the progress billboard.
		showProgress(false);
	}

	/**
	 * Called by TourUnzipManager and by the wipe runnable. Rebuilding the list recomputes each
	 * item's downloaded flag from disk.
	 */
	@Override
	public void onTourInitialized() {

		// stop the progress billboard.
		showProgress(false);

		if (mListAdapter != null) {
			mListAdapter.setListData(getListData());
			mListAdapter.refreshView();
		}
	}

	/**
	 * Sends through the application's instrumentation, which assumes the application context is a
	 * SmartMansionApplication.
	 */
	@Override
	public boolean sendClickEventTracking(String category, String action) {
		return ((SmartMansionApplication) getApplicationContext())
				.getInstrumentation().buttonClick(category, action);
	}

	@Override
	public boolean sendEventTracking(String category, String action) {
		return ((SmartMansionApplication) getApplicationContext())
				.getInstrumentation().event(category, action);
	}

	/*
	 * 
	 * This method used to set to restore flag on application upgrade.
	 */

	protected void setAppUpgradePrefs(boolean isAppUpgraded) {
		// Uses apply, so the write finishes in the background.
		Log.d(TAG, "setAppUpgradePrefs");
		if (mSharedPreferencesManager != null) {

			mSharedPreferencesManager.putBoolean(
					SharedPreferencesManager.PREFS_APP_UPGRADE,
					isAppUpgraded);
			mSharedPreferencesManager.apply();
		}

	}

	/**
	 * Uses commit, so the flag is written before TourActivity starts.
	 */
	protected void setTourPasswordEntryPreference(boolean setValue,
			String tourname) {
		String key = "valid_password_already_entered"
				.concat("_").concat(
						tourname);
		if (mSharedPreferencesManager != null) {
			mSharedPreferencesManager.putBoolean(key, setValue);
			mSharedPreferencesManager.commit();
		}
	}

	/**
	 * Deleting asks for confirmation only when a network connection exists; otherwise the network
	 * popup shows. Request code 101 carries the tour name and position back to onActivityResult.
	 */
	public void showDeleteConfirmationPopup(String tourDisplayName,
			String tourName, int position) {
		FileLog.d(TAG, "showComingUpPopup ");

		if (NetworkUtils.checkNetworkConnection(mContext)) {
			PopupActivity.launchPopup(this, getString(
					R.string.popup_delete_tour_tittle_text, tourDisplayName),
					true, R.string.popup_delete_tour_message_text,
					R.string.popup_cancel, R.string.popup_button_ok, true,
					tourName, 101,
					position);
		} else {
			NetworkUtils.showNetworkPopup(mContext);
		}

	}

	/**
	 * Swaps each of four known tour names for its paired tour, ignoring letter case. Any other
	 * name, or an empty one, does nothing.
	 */
	public void switchTour(final String fromTour) {

		if (!TextUtils.isEmpty(fromTour)) {

			if (fromTour.equalsIgnoreCase("Route1_Penang_Hill")) {
				goToTour("Route_1_Kek_Lok_Si");
			} else if (fromTour
					.equalsIgnoreCase("Route_2_Penang_Hill")) {
				goToTour("Route_2_Kek_Lok_Si");
			} else if (fromTour.equalsIgnoreCase("Route_1_Kek_Lok_Si")) {
				goToTour("Route1_Penang_Hill");
			} else if (fromTour.equalsIgnoreCase("Route_2_Kek_Lok_Si")) {

				goToTour("Route_2_Penang_Hill");
			}

		}

	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void toggleDownloadCancel(int visibiiltyStatus) {
		mCancelButton.setVisibility(visibiiltyStatus);
	}

	/**
	 * Needs mSharedPreferencesManager from onCreate. Stores the installed version code, which
	 * later calls to getPreviousAppVersionCode read.
	 */
	protected void updateAppVersion() {

		Log.d(TAG, "updateAppVersion");

		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			if (pinfo != null) {

				mSharedPreferencesManager.putInt(
						SharedPreferencesManager.PREFS_INSTALLED_APP_VERSION,
						pinfo.versionCode);
				mSharedPreferencesManager.apply();

				Log.d(TAG,
						"updateAppVersion with value "
								+ mSharedPreferencesManager
										.getInt(SharedPreferencesManager.PREFS_INSTALLED_APP_VERSION,
												-1));
			}
		} catch (PackageManager.NameNotFoundException e) {
			FileLog.e(TAG, TAG + "onCreate" + Log.getStackTraceString(e));
		}

	}

	/**
	 * Deletes everything under the content storage path, then reuses onTourInitialized to hide the
	 * progress dialog and refresh the list.
	 */
	private final Runnable deleteData = new Runnable() {
		@Override
		public void run() {

			FileLog.d(TAG, TAG + "deleteData.run()");
			boolean result = utils.deleteFile(SmartMansion
					.getContentStoragePath());
			Log.d(TAG, "wipe app content finished with result " + result);
			onTourInitialized();
		}
	};

	
}
