/*
 * Represents a passcode holder and the tours granted to them. It is built either from fields or
 * from a JSON object whose comma-separated "tour_name" and "tour_link" values are paired by
 * position into TRide objects. Rides live in an insertion-ordered map keyed by ride name, which
 * findTourByName, getTourList and getHotelPDFPath read. asJson writes the fields back and rejoins
 * the ride names and download paths into the two comma-separated strings.
 */
package com.belritix.smartmansions.data.ride;

import android.text.TextUtils;

import com.belritix.smartmansions.data.TMansion;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TUser implements RideUserConstants {

    private static String TAG = TMansion.class.getSimpleName();
    private String mPassCode;
    private String mEndDate;
    private String mExpiryDate;
    private String mGroupName;
    private String mHotelPDFUrl;
    private String mStartDate;
    private String mUserName;
    private String mTourDistance;
    private Map<String, TRide> mTourRideMap;

    public TUser() {
    }

    public TUser(Map<String, TRide> rideMap, String passCode, String startDate,
                 String endDate, String expiryDate, String groupName,
                 String hotelPdfUrl) {
        mTourRideMap = rideMap;
        mPassCode = passCode;
        mStartDate = startDate;
        mEndDate = endDate;
        mExpiryDate = expiryDate;
        mGroupName = groupName;
        mHotelPDFUrl = hotelPdfUrl;
    }

    public TUser(JSONObject userJSONObject) throws JSONException {
        // Each missing key becomes an empty string rather than null.
        mPassCode = userJSONObject.has("password") ? userJSONObject
                .getString("password") : "";
        mUserName = userJSONObject.has("user_name") ? userJSONObject
                .getString("user_name") : "";
        mTourDistance = userJSONObject.has("distance") ? userJSONObject
                .getString("distance") : "";
        mExpiryDate = userJSONObject.has("expiry_date") ? userJSONObject
                .getString("expiry_date") : "";
        mStartDate = userJSONObject.has("tour_start_date") ? userJSONObject
                .getString("tour_start_date") : "";
        mEndDate = userJSONObject.has("Tour_End_Date") ? userJSONObject
                .getString("Tour_End_Date") : "";
        mGroupName = userJSONObject.has("Group_Name") ? userJSONObject
                .getString("Group_Name") : "";
        mHotelPDFUrl = userJSONObject.has("pdf_link") ? userJSONObject
                .getString("pdf_link") : "";
        String tourNames = userJSONObject.has("tour_name") ? userJSONObject
                .getString("tour_name") : "";
        String tourURI = userJSONObject.has("tour_link") ? userJSONObject
                .getString("tour_link") : "";

        // Names and links pair by index and stop at the shorter list, so "A,B" with one link
        // creates only ride A. A missing "tour_link" splits to an empty array, so the map exists
        // but stays empty. A repeated name replaces the earlier ride in its first position.
        if (!TextUtils.isEmpty(tourNames)) {
            mTourRideMap = new LinkedHashMap<String, TRide>();
            String[] names = TextUtils.split(tourNames, ",");
            String[] urls = TextUtils.split(tourURI, ",");
            for (int ii = 0; (ii < names.length) && (ii < urls.length); ii += 1) {
                // Each link goes through the TRide path derivation, so a link without a "." after
                // its last "/" throws out of this constructor. Every ride gets the start page
                // "Stop".
                TRide tour = new TRide(names[ii], urls[ii], "Stop");
                mTourRideMap.put(tour.getName(), tour);
            }
        } else
            mTourRideMap = null;
    }

    /**
     * Needs a non-null, non-empty ride map, because with no ride appended the last comma index is
     * -1 and substring throws. The user name and distance are not written.
     */
    public JSONObject asJson() throws JSONException {
        JSONObject rootJSONObject = new JSONObject();
        rootJSONObject.put("password", mPassCode);
        rootJSONObject.put("Group_Name", mGroupName);
        rootJSONObject.put("tour_start_date", mStartDate);
        rootJSONObject.put("Tour_End_Date", mEndDate);
        rootJSONObject.put("expiry_date", mExpiryDate);
        rootJSONObject.put("pdf_link", mHotelPDFUrl);
        StringBuilder tourNameString = new StringBuilder();
        StringBuilder tourUrlString = new StringBuilder();
        for (TRide tour : mTourRideMap.values()) {
            tourNameString.append(tour.getName()).append(",");
            tourUrlString.append(tour.getDownloadPath()).append(",");
        }
        // Cutting at the last comma drops the separator after the final ride, so rides A and B
        // give "A,B".
        rootJSONObject.put(
                "tour_name",
                tourNameString.substring(0,
                        tourNameString.lastIndexOf(",")));
        rootJSONObject.put(
                "tour_link",
                tourUrlString.substring(0,
                        tourUrlString.lastIndexOf(",")));
        return rootJSONObject;
    }

    /**
     * The user name and distance survive this call. An empty ride map is left in place rather than
     * set to null.
     */
    public void clearUser() {
        mPassCode = null;
        mStartDate = null;
        mEndDate = null;
        mExpiryDate = null;
        mGroupName = null;
        mHotelPDFUrl = null;
        if (mTourRideMap != null && (!mTourRideMap.isEmpty())) {
            mTourRideMap.clear();
            mTourRideMap = null;
        }
    }

    public TRide findTourByName(String name) {
        TRide tour = null;
        if (mTourRideMap != null && !mTourRideMap.isEmpty()
                && mTourRideMap.containsKey(name)) {
            tour = mTourRideMap.get(name);
        }
        return tour;
    }

    /**
     * Returns the first downloaded local PDF path in ride order, else the remote URL.
     */
    public String getHotelPDFPath() {
        String pdfLocalPath = null;
        if (mTourRideMap != null && !mTourRideMap.isEmpty()) {
            // Rides without a derived PDF path return null and are skipped by the empty check.
            for (TRide tour : mTourRideMap.values()) {
                pdfLocalPath = tour.getHotelPdfPath();
                if (!TextUtils.isEmpty(pdfLocalPath) && new File(pdfLocalPath).exists())
                    return pdfLocalPath;
            }
        }
        return mHotelPDFUrl;
    }

    public String getHotelPDFUrl() {
        return mHotelPDFUrl;
    }

    public String getPasscode() {
        return mPassCode;
    }

    public String getPasscodeExpiryDate() {
        return mExpiryDate;
    }

    public String getTourDistance() {
        return mTourDistance;
    }

    /**
     * Returns a new list on each call, so reordering it leaves the map alone, but the TRide
     * objects are shared.
     */
    public List<TRide> getTourList() {
        if (mTourRideMap != null) {
            return new ArrayList<TRide>(mTourRideMap.values());
        }
        return null;
    }

    public Map<String, TRide> getTourMap() {
        return mTourRideMap;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setEndDate(String date) {
        mEndDate = date;
    }

    public void setExpiryDate(String expiryDate) {
        mExpiryDate = expiryDate;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    public void setHotelPDFUrl(String pdfUrl) {
        mHotelPDFUrl = pdfUrl;
    }

    public void setPassCode(String passCode) {
        mPassCode = passCode;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public void setTourDistance(String tourDistance) {
        mTourDistance = tourDistance;
    }

    /**
     * Replaces any previous map. Among rides with equal names only the last is kept, and a null
     * list throws.
     */
    public void setTourMap(List<TRide> tours) {
        mTourRideMap = new LinkedHashMap<String, TRide>();
        for (TRide t : tours) {
            mTourRideMap.put(t.getName(), t);
        }
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }
}
