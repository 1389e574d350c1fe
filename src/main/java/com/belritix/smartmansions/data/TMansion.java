/*
 * Models one mansion and its tours, parsed from JSON and written back to JSON. The JSON
 * constructor reads the mansion fields and builds a tour map keyed by name in array order, giving
 * each tour a content path under the app's content storage. The lookup methods search that map by
 * name, by language or by tour type, and the language-list methods collapse runs of the same
 * language. License purchase status lives only in memory: it starts false, changes only through
 * the setter, and asJson does not write it.
 */
package com.belritix.smartmansions.data;

import android.text.TextUtils;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.data.json.MansionConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TMansion implements MansionConstants {

	private static String LOG_TAG = TMansion.class.getSimpleName();
	private String mMansionId = null;
	private String mImageId = null;
	private String mName = null;
	private String mIntroduction = null;
	private String mLicenseRequired = null;
	private String mLicenseFeesIconId = null;
	private String mMansionSkuName = null;
	/**
	 * Keyed by tour name in JSON array order; it stays null when the source JSON has no "tours"
	 * key or when the no-argument constructor is used.
	 */
	private Map<String, TTour> mTourMap = null;
	private boolean mLicenseStatus;

	public TMansion() {
	}

	public TMansion(String mansionId, Map<String, TTour> TourMap, String mImgId, String mIntro, String mName) {
		mTourMap = TourMap;
		mImageId = mImgId;
		mIntroduction = mIntro;
		this.mName = mName;
		mMansionId = mansionId;
	}

	public TMansion(JSONObject jsonObj) throws JSONException {

		// Each mansion field falls back to an empty string when its key is absent, whereas a
		// missing "tours" key leaves the tour map null.
		mMansionId = jsonObj.has("mansionId") ? jsonObj
				.getString("mansionId") : "";
		mImageId = jsonObj.has("mansionImage") ? jsonObj
				.getString("mansionImage") : "";

		mName = jsonObj.has("mansionName") ? jsonObj
				.getString("mansionName") : "";
		mIntroduction = jsonObj.has("mansionIntroduction") ? jsonObj
				.getString("mansionIntroduction")
				: "";
		mLicenseRequired = jsonObj.has("mansionLicence") ? jsonObj
				.getString("mansionLicence") : "";
		mLicenseStatus = false;
		mLicenseFeesIconId = jsonObj
				.has("mansionLicenceFeeImage") ? jsonObj
				.getString("mansionLicenceFeeImage") : "";
		mMansionSkuName = jsonObj.has("mansionSkuName") ? jsonObj
				.getString("mansionSkuName"): "";
		if (jsonObj.has("tours")) {
			mTourMap = new LinkedHashMap<String, TTour>();
			JSONArray jsonArray = jsonObj.getJSONArray("tours");
			// If two tours share a name, the later one replaces the earlier value but keeps the
			// earlier one's position, because re-putting a key does not change LinkedHashMap
			// order.
			for (int pos = 0, tourArrSize = jsonArray.length(); pos < tourArrSize; pos++) {
				TTour tTourObj = new TTour(
						jsonArray.getJSONObject(pos), mMansionId);
				// The path is the storage root, then the mansion id, then the tour name; for
				// example, root "/c", id "m1" and tour "Garden" give "/c/m1/Garden". It is set
				// before the put, so every tour in the map already carries its path.
				tTourObj.setContentPath(SmartMansion.getContentStoragePath() + "/" + mMansionId + "/" + tTourObj.getName());
				mTourMap.put(tTourObj.getName(), tTourObj);
			}

		} else {
			mTourMap = null;
		}
	}

	public JSONObject asJson() throws JSONException {

		JSONObject jObj = new JSONObject();
		jObj.put("mansionId", mMansionId);
		jObj.put("mansionImage", mImageId);
		jObj.put("mansionName", mName);
		jObj.put("mansionIntroduction", mIntroduction);
		jObj.put("mansionLicence", mLicenseRequired);
		jObj.put("mansionLicenceFeeImage", mLicenseFeesIconId);
		jObj.put("mansionSkuName", mMansionSkuName);
		JSONArray tours = new JSONArray();
		// Tours are written in map order. mLicenseStatus is not written, so after a round trip
		// through asJson and the JSON constructor it is false again.
		for (TTour element : mTourMap.values()) {
			tours.put(element.asJson());
		}

		jObj.put("tours", tours);

		return jObj;
	}

	public TTour findTourByName(String aTourName) {

		if (mTourMap != null && !mTourMap.isEmpty()) {
			if (mTourMap.containsKey(aTourName)) {
				return mTourMap.get(aTourName);
			}
		}

		return null;
	}

	public List<TTour> findToursByLanguage(String aLanguage) {
		List<TTour> tourList = new ArrayList<TTour>();

		if (mTourMap != null && !mTourMap.isEmpty()) {
			Collection<TTour> tours = mTourMap.values();
			for (TTour tTour : tours) {
				// TextUtils.equals accepts nulls, so a null aLanguage matches only tours whose
				// language is also null; when there are no tours the result is an empty list, not
				// null.
				if (TextUtils.equals(aLanguage, tTour.getLanguage())) {
					tourList.add(tTour);
				}
			}
		}
		return tourList;
	}


	public TTour getDemoTour() {
		if (mTourMap != null && !mTourMap.isEmpty()) {
			Collection<TTour> tours = mTourMap.values();
			for (TTour tTour : tours) {
				// Returns the first tour in map order whose type is "demo", ignoring case, or null
				// if none is.
				if ("demo".equalsIgnoreCase(tTour.getTourType())) {
					return tTour;
				}
			}
		}
		return null;
	}


	public String getImageId() {
		return mImageId;
	}

	public String getIntroduction() {
		return mIntroduction;
	}

	public String getLicenseFeesIconId() {
		return mLicenseFeesIconId;
	}

	public String getMansionId() {
		return mMansionId;
	}

	public String getMansionSkuName() {
		return mMansionSkuName;
	}

	/**
	 * @return the mName
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Gives the same result as findTourByName: null for a null or empty map and null for an
	 * unknown name.
	 */
	public TTour getTourByName(String tourName) {
		if (mTourMap == null || mTourMap.isEmpty()) {
			return null;
		}

		return mTourMap.get(tourName);
	}

	public List<String> getTourLanguageDisplayNameList() {
		String languageName = "";
		List<String> tourList = new ArrayList<String>();

		if (mTourMap != null && !mTourMap.isEmpty()) {
			Collection<TTour> tours = mTourMap.values();
			// Only a name equal to the one just added is skipped, so order matters: display names
			// English, English, French, English give [English, French, English]. Empty names are
			// skipped without resetting the last-added name.
			for (TTour tTour : tours) {
				if (!TextUtils.isEmpty(tTour.getLanguageDisplayName())) {
					if (!TextUtils.equals(tTour.getLanguageDisplayName(), languageName)) {
						languageName = tTour.getLanguageDisplayName();
						tourList.add(languageName);
					}
				}
			}
		}
		return tourList;
	}

	public List<TTour> getTourLanguageList() {
		String languageName = "";
		List<TTour> tourList = new ArrayList<TTour>();

		if (mTourMap != null && !mTourMap.isEmpty()) {
			Collection<TTour> tours = mTourMap.values();
			// Uses the same consecutive-run rule but keeps the first tour of each run; for
			// example, tours in en, en, fr return the first en tour and the fr tour.
			for (TTour tTour : tours) {
				if (!TextUtils.isEmpty(tTour.getLanguage())) {
					if (!TextUtils.equals(tTour.getLanguage(), languageName)) {
						languageName = tTour.getLanguage();
						tourList.add(tTour);
					}
				}
			}
		}
		return tourList;
	}

	public List<String> getTourLanguagesList() {
		String languageName = "";
		List<String> tourList = new ArrayList<String>();

		if (mTourMap != null && !mTourMap.isEmpty()) {
			Collection<TTour> tours = mTourMap.values();
			// Collects the language codes themselves under the same rule, so its output lines up
			// one-for-one with getTourLanguageList's tours.
			for (TTour tTour : tours) {
				if (!TextUtils.isEmpty(tTour.getLanguage())) {
					if (!TextUtils.equals(tTour.getLanguage(), languageName)) {
						languageName = tTour.getLanguage();
						tourList.add(languageName);
					}
				}
			}
		}
		return tourList;
	}

	public List<TTour> getTourList() {
		// Returns null rather than an empty list when there are no tours, unlike
		// findToursByLanguage, so callers must check for null.
		if (mTourMap == null || mTourMap.isEmpty()) {
			return null;
		}

		List<TTour> tourList = new ArrayList<TTour>(mTourMap.size());
		tourList.addAll(mTourMap.values());

		return tourList;
	}

	public Map<String, TTour> getTourMap() {
		return mTourMap;
	}

	public boolean isLicenseAlreadyPurchased() {
		return mLicenseStatus;
	}

	public boolean isLicenseRequired() {
		// Only "Yes", in any letter case, counts as required; an empty string from a missing key,
		// or "No", gives false.
		return "Yes".equalsIgnoreCase(mLicenseRequired);
	}

	public void setLicensePurchasedStatus(boolean licenseStatus) {
		mLicenseStatus = licenseStatus;
	}

	/**
	 * @param mansionId
	 *            the mansionId to set
	 */
	public void setMansionId(String mansionId) {
		this.mMansionId = mansionId;
	}

	/**
	 * @param name
	 *            the mName to set
	 */
	public void setName(String name) {
		this.mName = name;
	}

}
