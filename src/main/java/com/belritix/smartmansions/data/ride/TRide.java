/*
 * Describes one downloadable tour and the local files derived from its download path. The
 * constructor that takes an app start page derives the zip name, content folder, database, KML,
 * hotel PDF and waypoints paths from the path's file name. The room-list constructor derives only
 * the database and KML names and bases the content folder on the ride name. Everything else is
 * plain state set through setters, and clear drops the rooms, name, download path and content
 * path.
 */
package com.belritix.smartmansions.data.ride;

import android.text.TextUtils;
import android.util.Log;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;

import java.util.ArrayList;

public class TRide implements RideUserConstants {

    private ArrayList<TCrossPoint> crossPointList;
    private boolean isDownloading;
    private boolean isGoogleMapsTour;
    private ArrayList<TMansionRoom> mRoomList;
    private String mName;
    private String mContentPath;
    private String mContentZipName;
    private String mDatabaseName;
    private String mDownloadPath;
    private String mHotelPdfPath;
    private String mKmlPath;
    private String mWayPointsFilePath;
    /**
     * Starts at 1, and resetOngoingSetValue restores that value.
     */
    private int mOngoingSetValue = 1;
    private String mExpiryDate;

    private String appStartPage;

    /**
     * Leaves every path and appStartPage null, so getAppStartPage returns an empty string and the
     * other getters return null until they are set.
     */
    public TRide() {
        mRoomList = null;
        mName = null;
        mDownloadPath = null;
        mContentZipName = null;
        mContentPath = null;
        mDatabaseName = null;
        mKmlPath = null;

        mWayPointsFilePath = null;
        mHotelPdfPath = null;
    }

    public TRide(String rideName, String downloadPath, String appStartPage) {
        this.mName = rideName;
        this.mDownloadPath = downloadPath;
        this.appStartPage = appStartPage;
        // The zip name is the text between the last "/" and the last ".", so "files/paris.zip"
        // gives "paris". A path with no "." after its last "/" makes substring throw, and a null
        // path gives an empty name.
        if (mDownloadPath != null)
            mContentZipName = downloadPath.substring(
                    this.mDownloadPath.lastIndexOf("/") + 1,
                    this.mDownloadPath.lastIndexOf("."));
        else
            mContentZipName = "";
        // With "paris" and storage root S, this yields content path S/paris, database
        // paris.sqlite, KML S/paris/paris.kml, PDF S/paris/paris.pdf and waypoints
        // S/paris/waypoints.txt.
        if (!TextUtils.isEmpty(mContentZipName)) {
            mContentPath = SmartMansion.getContentStoragePath() + "/"
                    + mContentZipName;
            mDatabaseName = mContentZipName.concat(".sqlite");
            mKmlPath = "".concat(mContentPath).concat("/").concat(mContentZipName).concat(".kml");
            mHotelPdfPath = mContentPath.concat("/").concat(mContentZipName).concat(".pdf");
            mWayPointsFilePath = "".concat(mContentPath).concat("/").concat("waypoints.txt");
            Log.d("DEBUG", "WayPoints File Path is :" + mWayPointsFilePath);

        } else {
            // An empty zip name leaves the content path as the storage root plus a trailing "/".
            // The hotel PDF and waypoints paths stay null.
            mContentPath = SmartMansion.getContentStoragePath() + "/"
                    + mContentZipName;
            mDatabaseName = "";
            mKmlPath = "";
        }
        mRoomList = null;
    }

    public TRide(ArrayList<TMansionRoom> roomList, String rideName,
                 String downloadPath) {
        this.mRoomList = roomList;
        this.mName = rideName;
        this.mDownloadPath = downloadPath;
        String fileNameWithOutExt = null;
        // The name is taken between the last "/" and the last ".": "tours/paris.zip" gives
        // "paris", so the names become "paris.sqlite" and "paris.kml".
        if (mDownloadPath != null)
            fileNameWithOutExt = downloadPath.substring(
                    this.mDownloadPath.lastIndexOf("/") + 1,
                    this.mDownloadPath.lastIndexOf("."));
        else
            fileNameWithOutExt = "";
        // Unlike the other constructor, this one stores the KML value as a bare file name, not a
        // path inside the content folder, and it sets no PDF or waypoints path.
        if (!TextUtils.isEmpty(fileNameWithOutExt)) {
            this.mDatabaseName = fileNameWithOutExt.concat(".sqlite");
            this.mKmlPath = fileNameWithOutExt.concat(".kml");
        } else {
            this.mDatabaseName = "";
            this.mKmlPath = "";
        }
        // The content folder comes from the ride name, not the zip name, so a null name yields
        // S/null.
        mContentPath = SmartMansion.getContentStoragePath() + "/" + mName;
    }

    /**
     * Clears each room and then the list itself. Because the list is the one passed in, the
     * caller's list is emptied too. The database, KML, PDF and waypoints paths are kept.
     */
    public void clear() {
        if (mRoomList != null) {
            for (TMansionRoom room : mRoomList) {
                if (room != null)
                    room.clear();
            }
            mRoomList.clear();
            mRoomList = null;
        }
        mName = null;
        mDownloadPath = null;
        mContentPath = null;
    }

    public String getAppStartPage() {
        if (appStartPage != null)
            return appStartPage;
        return "";
    }

    public String getContentPath() {
        return mContentPath;
    }

    public String getContentZipName() {
        return mContentZipName;
    }

    public ArrayList<TCrossPoint> getCrossPointList() {
        return crossPointList;
    }

    public String getDatabaseName() {
        return mDatabaseName;
    }

    public String getDownloadPath() {
        return mDownloadPath;
    }

    public String getExpiryDate() {
        return mExpiryDate;
    }

    public String getHotelPdfPath() {
        return mHotelPdfPath;
    }

    public String getKmlPath() {
        return mKmlPath;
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

    public String getWayPointsFilePath() {
        return mWayPointsFilePath;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public boolean isGoogleMapEnabled() {
        return isGoogleMapsTour;
    }

    public void resetOngoingSetValue() {
        mOngoingSetValue = 1;
    }

    public void setContentPath(String contentPathString) {
        mContentPath = contentPathString;
    }

    public void setContentZipName(String contentZipName) {
        mContentZipName = contentZipName;
    }

    public void setCrossPointList(ArrayList<TCrossPoint> list) {
        crossPointList = list;
    }

    public void setDatabaseName(String dataBaseName) {
        mDatabaseName = dataBaseName;
    }

    public void setDownloadPath(String downloadPath) {
        mDownloadPath = downloadPath;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public void setExpiryDate(String expiryDate) {
        mExpiryDate = expiryDate;
    }

    public void setGoogleMapEnabled(boolean isGoogleMapEnabled) {
        isGoogleMapsTour = isGoogleMapEnabled;
    }

    public void setKmlPath(String kmlPath) {
        mKmlPath = kmlPath;
    }

    public void setName(String rideName) {
        mName = rideName;
    }

    public void setOngoingSetValue(int setNumber) {
        mOngoingSetValue = setNumber;
    }

    public void setRoomList(ArrayList<TMansionRoom> roomList) {
        mRoomList = roomList;
    }
}
