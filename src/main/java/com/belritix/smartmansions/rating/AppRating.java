/*
 * Decides whether to offer a rating prompt at a tour stop, and opens a page where the user can
 * rate. A per-flow-plan flag is stored under PREFS_IS_RATING_COMPLETED followed by the flow plan
 * id. canShow reads that flag, handleRatingCompletePreference writes it and handleLogout removes
 * it. rateUsNow opens a configured URL when the ride feature is on. Otherwise it opens the store
 * app, falling back to the store web page.
 */
package com.belritix.smartmansions.rating;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;

public class AppRating {

	private static final String TAG = AppRating.class.getSimpleName();
	private static final String WEB_STORE_PREAMBLE = "https://play.google.com/store/apps/details?id=";
	private static final String DEVICE_STORE_PREAMBLE = "market://details?id=";
	private static final String SEPARATOR_UNDERSCORE_CH = "_";
	private final Context context;
	private SharedPreferencesManager mSharedPreferencesManager;

	public AppRating(Context context, SharedPreferencesManager mSharedPreferencesManager) {
		this.context = context;
		this.mSharedPreferencesManager = mSharedPreferencesManager;
	}

	/**
	 * Returns false when no preferences manager was supplied or the key was never written. For
	 * example, a flowPlanId of "42" reads the prefix with "42" appended.
	 */
	private boolean getRatingCompletePreference(String uniqueKey) {
		boolean isRatingCompleted = false;
		String key;

		if (mSharedPreferencesManager != null) {
			key = SharedPreferencesManager.PREFS_IS_RATING_COMPLETED.concat(uniqueKey);
			FileLog.d(TAG, "get rating complete preference for key " + key);
			isRatingCompleted = mSharedPreferencesManager.getBoolean(key, false);
		}
		return isRatingCompleted;
	}

	/**
	 * Tries the market: URI first. If no app handles it, startActivity throws, the exception is
	 * logged and false is returned, so launchPlayStore falls back to the web URL.
	 */
	private boolean launchPlayStoreApp() {
		String appPackageName = null;

		try {
			appPackageName = context.getPackageName();
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DEVICE_STORE_PREAMBLE
					+ appPackageName));
			rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(rateIntent);
			return true;
		} catch (Exception exception) {
			FileLog.d(TAG, "launchPlayStoreApp exception " + exception);
		}
		return false;
	}

	/**
	 * Last fallback: failures are only logged, so nothing opens when neither store link can be
	 * handled.
	 */
	private void launchPlayStoreWeb() {
		String appPackageName = null;

		try {
			appPackageName = context.getPackageName();
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_STORE_PREAMBLE
					+ appPackageName));
			rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(rateIntent);
		} catch (Exception exception) {
			FileLog.d(TAG, "exception while launching play store" + exception.getMessage());
		}
	}

	/**
	 * A null or empty url returns without doing anything; an exception from startActivity is not
	 * caught here and reaches rateUsNow's caller.
	 */
	private void openUrlInBrowser(String url) {
		FileLog.d(TAG, "openUrlInBrowser " + url);
		if (TextUtils.isEmpty(url)) {
			return;
		}

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// As for the store pages, the context need not be an Activity.
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(browserIntent);
	}

	/**
	 * True only when both ids are non-empty, the flow plan is not marked completed, stopNumber
	 * matches a configured stop name ignoring case (so "3a" matches "3A"), and enable_rate_us is
	 * true.
	 */
	public boolean canShow(TTour mTour, String flowPlanId, String stopNumber) {

		if (TextUtils.isEmpty(stopNumber) || TextUtils.isEmpty(flowPlanId)) {
			FileLog.d(TAG, "canShow Rating dialog returning false");
			return false;
		}

		// if already rating completed for this flowplan
		if (getRatingCompletePreference(flowPlanId)) {
			return false;
		}
		String[] stopNames = null;

		// The stop list comes from a resource array when the ride feature is on, and from the tour
		// otherwise; mTour is dereferenced only in the else branch.
		if (context.getResources().getBoolean(R.bool.enable_ride_feature)) {
			stopNames = context.getResources().getStringArray(R.array.rate_us_popup_stop_numbers);
		} else {
			stopNames = mTour.getRateStopNames();
		}

		if (stopNames == null) {
			return false;
		}

		int len = stopNames.length;
		boolean isStopValid = false;
		// The loop does not stop early. The result is true if any entry matches, and false for an
		// empty array.
		for (int stopNo = 0; stopNo < len; stopNo++) {
			if (stopNumber.equalsIgnoreCase(stopNames[stopNo])) {
				isStopValid = true;
			}
		}

		return (context.getResources().getBoolean(R.bool.enable_rate_us) && isStopValid);
	}

	/**
	 * Clearing the flag lets canShow prompt again for this flow plan.
	 */
	public void handleLogout(String flowPlanId) {
		String key;
		if (mSharedPreferencesManager != null) {
			key = SharedPreferencesManager.PREFS_IS_RATING_COMPLETED.concat(flowPlanId);
			FileLog.d(TAG, "remove rating preference for key " + key);
			mSharedPreferencesManager.remove(key);
			mSharedPreferencesManager.commit();
		}
	}

	/**
	 * True suppresses further prompts for this flow plan and false allows them again; the value is
	 * put and then committed.
	 */
	public void handleRatingCompletePreference(String flowPlanId, boolean ratingCompletedDontShow) {
		String key;

		if (mSharedPreferencesManager != null) {
			key = SharedPreferencesManager.PREFS_IS_RATING_COMPLETED.concat(flowPlanId);
			FileLog.d(TAG, "put rating complete preference for key " + key + " & value "
					+ ratingCompletedDontShow);
			mSharedPreferencesManager.putBoolean(key, ratingCompletedDontShow);
			mSharedPreferencesManager.commit();
		}

	}

	public void launchPlayStore() {
		if (!launchPlayStoreApp()) {
			launchPlayStoreWeb();
		}
	}

	/**
	 * The same ride-feature switch that picks the stop list in canShow also picks the rating
	 * target.
	 */
	public void rateUsNow() {

		if (context.getResources().getBoolean(R.bool.enable_ride_feature)) {
			openUrlInBrowser(context.getResources().getString(R.string.rate_us_trip_advisor_url));
		} else {
			launchPlayStore();
		}
	}

}
