/*
 * Describes one downloadable tour of a mansion, built from a JSON entry in which every key is
 * optional and a missing key becomes an empty string. The constructor derives the local content
 * folder from the app's storage path plus the tour name. The KML and waypoint file paths are built
 * from that folder. Comma-separated password and rate-stop values are split into arrays. After
 * construction, callers attach the room and cross-point lists and toggle runtime flags for
 * downloading, licensing, map use and the current set value.
 */
package com.belritix.smartmansions.data;

import android.text.TextUtils;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.data.json.MansionConstants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TTour implements MansionConstants {
   /**
    * The value mOngoingSetValue starts at in both constructors and returns to through
    * resetOngoingSetValue.
    */
   public static final int DEFAULT_SET_VALUE = 1;
   private String mName;
   private String mDisplayName;
   private String mLanguage;
   private String mLanguageDisplayName;
   private String mLanguageDescription;
   private String mLanguageIconName;
   private String mIcon;
   private String mIntroduction;
   private String mDownloadPath;
   private String mDatabaseName;
   private String mKmlPath;
   private String mMainTourName;
   /**
    * Stays null unless the JSON has a non-empty RateAndReviewStop value.
    */
   private String[] rateStopName;

   private String mContentPath;
   private String mTourType;
   private String mTourSkuName;
   private String mLicenseFeesIcon;
   /**
    * Consulted only for tours of type "paid"; see isLicenceAvailable.
    */
   private boolean isLicenceAvailable;
   private boolean isDownloading;
   private boolean isGoogleMapsTour;
   /**
    * Null until setRoomList is called. The constructors never load rooms.
    */
   private ArrayList<TMansionRoom> mRoomList;
   private ArrayList<TCrossPoint> mCrossPointList;
   private String mMansionId;
   private int mOngoingSetValue;
   /**
    * Stays null when no tourPassword is given or the value is empty.
    */
   private String[] mTourPassword;
   private boolean isAutoDownloadNow;

   /**
    * Fields not assigned here, such as the language display fields, the SKU name, the mansion id
    * and both arrays, keep Java's default null.
    */
   public TTour() {
      mOngoingSetValue = DEFAULT_SET_VALUE;
      isAutoDownloadNow = false;
      mName = null;
      mDisplayName = null;
      mLanguage = null;
      mIcon = null;
      mDownloadPath = null;
      mContentPath = null;
      mDatabaseName = null;
      mKmlPath = null;
      isDownloading = false;
      mRoomList = null;
      mIntroduction = null;
   }

   /**
    * Each key is read only when present, so a sparse entry yields empty strings rather than a
    * JSONException.
    */
   public TTour(JSONObject json, String mansionId) throws JSONException {
      mOngoingSetValue = DEFAULT_SET_VALUE;
      isAutoDownloadNow = false;
      mName = json.has("tourName") ? json.getString("tourName") : "";
      mDisplayName = json.has("tourDisplayName") ? json
               .getString("tourDisplayName") : "";
      mLanguage = json.has("language") ? json
               .getString("language") : "";
      mLanguageDisplayName = json.has("languageDisplayName") ? json
               .getString("languageDisplayName") : "";
      mLanguageDescription = json.has("languageDescription") ? json
               .getString("languageDescription") : "";
      mLanguageIconName = json.has("languageIcon") ? json
               .getString("languageIcon") : "";
      mIcon = json.has("tourIcon") ? json.getString("tourIcon") : "";
      mTourType = json.has("tourType") ? json.getString("tourType") : "";
      mDownloadPath = json.has("path") ? json
               .getString("path") : "";
      mDatabaseName = json.has("database") ? json
               .getString("database") : "";
      mTourSkuName = json.has("tourSkuName") ? json
               .getString("tourSkuName") : "";
      mLicenseFeesIcon = json.has("tourLicenceFeeImage") ? json
               .getString("tourLicenceFeeImage") : "";
      mKmlPath = json.has("kmlName") ? json.getString("kmlName")
               : "";
      mMainTourName = json.has("mainTourName") ? json
               .getString("mainTourName") : "";
      mMansionId = mansionId;
      isDownloading = false;
      isAutoDownloadNow = false;
      mRoomList = null;
      mIntroduction = json.has("tourDescription") ? json
               .getString("tourDescription") : "";  	
      // The folder is the storage root joined with the tour name. For example, root "/data/tours"
      // and tourName "Castle" give "/data/tours/Castle". A missing tourName leaves a trailing "/".
      mContentPath = SmartMansion.getContentStoragePath();
      mContentPath += "/" + mName;
      String tourPass = "";
      if (json.has("tourPassword")) {
         tourPass = json.getString("tourPassword");
      }
      // "a,b" becomes ["a","b"] and "abc" becomes ["abc"]. String.split drops trailing empty
      // parts, so "a,b," also gives ["a","b"].
      if (!TextUtils.isEmpty(tourPass)) {
         boolean isMultiPass = tourPass.contains(",");
         if (isMultiPass) {
            mTourPassword = tourPass.split(",");
         } else {
            mTourPassword = new String[] { tourPass };
         }
      }
      
      String str = "";
      if (json.has("RateAndReviewStop")) {
    	  str = json.getString("RateAndReviewStop");
      }
	 
      // Split the same way as the password: "Hall,Garden" yields two stop names, and a single name
      // yields a one-element array.
      if (!TextUtils.isEmpty(str)) {
    	  
         boolean isMultiStop = str.contains(",");
         if(isMultiStop){
        	 rateStopName = str.split(",");
         }else{
        	 rateStopName = new String[]{str};
         }
      }
   }

   /**
    * Writes back only these eight keys, under the same names the constructor reads. Other fields
    * are not included.
    */
   JSONObject asJson() throws JSONException {
      JSONObject json = new JSONObject();
      json.put("tourName", mName);
      json.put("tourDisplayName", mDisplayName);
      json.put("language", mLanguage);
      json.put("tourIcon", mIcon);
      json.put("tourType", mTourType);
      json.put("path", mDownloadPath);
      json.put("database", mDatabaseName);
      json.put("kmlName", mKmlPath);
      return json;
   }

   /**
    * Each room is cleared before the list is dropped, which also wipes its substops. Language,
    * SKU, mansion id, passwords and flags are kept.
    */
   public void clear() {
      if (mRoomList != null) {
         for (TMansionRoom room : mRoomList) {
            if (room != null) {
               room.clear();
            }
         }
         mRoomList.clear();
         mRoomList = null;
      }
      mIntroduction = null;
      mName = null;
      mDisplayName = null;
      mLanguage = null;
      mTourType = null;
      mDownloadPath = null;
      mContentPath = null;
      mKmlPath = null;
   }

   public String getContentPath() {
      return mContentPath;
   }

   public ArrayList<TCrossPoint> getCrossPointList() {
      return mCrossPointList;
   }

   public String getDatabaseName() {
      return mDatabaseName;
   }

   public String getDisplayName() {
      return mDisplayName;
   }

   public String getDownloadPath() {
      return mDownloadPath;
   }

   public String getIcon() {
      return mIcon;
   }

   public String getIntroduction() {
      return mIntroduction;
   }

   /**
    * Joins the content folder and the KML name. For example, "/data/tours/Castle" and "map.kml"
    * give "/data/tours/Castle/map.kml". The result is null when the KML name is null or empty.
    */
   public String  getKmlFilePath() {
      if (!TextUtils.isEmpty(mKmlPath)) {
         return mContentPath + "/" + mKmlPath;
      }
      return null;
   }

   public String getLanguage() {
      return mLanguage;
   }

   public String getLanguageDescription() {
      return mLanguageDescription;
   }

   public String getLanguageDisplayName() {
      return mLanguageDisplayName;
   }

   public String getLanguageIconName() {
      return mLanguageIconName;
   }
   public String getLicenseFeesIcon() {
      return mLicenseFeesIcon;
   }
   public String getMainTourName() {
      return mMainTourName;
   }

   public String getMansionId() {
      return mMansionId;
   }

   public String getName() {
      return mName;
   }

   public int getOngoingSetValue() {
      return mOngoingSetValue;
   }

   public ArrayList<TMansionRoom> getRoomList() {
      return mRoomList;
   }

   public String[] getRateStopNames() {
      return rateStopName;
   }
   public String[] getTourPassword() {
      return mTourPassword;
   }
   public String getTourSkuName() {
      return mTourSkuName;
   }

   public String getTourType() {
      return mTourType;
   }

   /**
    * The file name is fixed, so every tour's waypoints live at the same relative spot inside its
    * content folder.
    */
   public String getWayPointsFilePath() {
      if (!TextUtils.isEmpty(mContentPath)) {
         return mContentPath + "/waypoints.txt";
      }
      return null;
   }

   public boolean isAutoDownloadNow() {
      return isAutoDownloadNow;
   }

   /**
    * Matches the tour type exactly and case-sensitively. TextUtils.equals also returns false when
    * the type is null.
    */
   public boolean isDemoTour() {
      return TextUtils.equals(mTourType, "demo");
   }

   public boolean isDownloading() {
      return isDownloading;
   }

   public boolean isGoogleMapEnabled() {
      return isGoogleMapsTour;
   }

   /**
    * Returns false only for a "paid" tour whose licence flag is unset. Any other type, including
    * "demo", "" or null, counts as licensed.
    */
   public boolean isLicenceAvailable() {
      if (TextUtils.equals(mTourType, "paid") && !isLicenceAvailable) {
    	 return isLicenceAvailable;
      }
      return true;
   }

   public void resetOngoingSetValue() {
      mOngoingSetValue = DEFAULT_SET_VALUE;
   }

   public void setAutoDownloadNow(boolean now) {
      isAutoDownloadNow = now;
   }

   public void setContentPath(String value) {
      mContentPath = value;
   }

   public void setCrossPointList(ArrayList<TCrossPoint> list) {
      mCrossPointList = list;
   }

   public void setDownloading(boolean downloading) {
      isDownloading = downloading;
   }

   public void setGoogleMapEnabled(boolean googleMapEnabled) {
      isGoogleMapsTour = googleMapEnabled;
   }

   public void setIcon(String icon) {
      mIcon = icon;
   }

   public void setLanguage(String language) {
      mLanguage = language;
   }

   public void setLicenseAvailable(boolean isAvailable) {
      isLicenceAvailable = isAvailable;
   }

   public void setName(String name) {
      mName = name;
   }

   /**
    * No range check; resetOngoingSetValue restores the default.
    */
   public void setOngoingSetValue(int value) {
      mOngoingSetValue = value;
   }

   public void setRoomList(ArrayList<TMansionRoom> roomList) {
      mRoomList = roomList;
   }
}
