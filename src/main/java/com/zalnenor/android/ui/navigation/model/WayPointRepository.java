/*
 * Wraps the WayPoint Room database in small methods that each reach the DAO. Along the way it
 * turns a LatLng into coordinate text, and it builds an update from a lookup, a delete and an
 * insert. Each repository builds its own database under the name "WayPoint" with main-thread
 * queries allowed, so every call blocks the calling thread until SQLite finishes.
 */
package com.zalnenor.android.ui.navigation.model;

import android.content.Context;

import androidx.room.Room;

import com.belritix.smartmansions.utils.FileLog;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class WayPointRepository {

    private static final String LOG_TAG = "WayPointRepository";
    private WayPointDatabase wayPointDatabase;
    private String DB_NAME = "WayPoint";

    public WayPointRepository(Context context) {
        // allowMainThreadQueries lets DAO calls run on the UI thread; without it Room throws when
        // they do.
        wayPointDatabase = Room.databaseBuilder(context, WayPointDatabase.class, DB_NAME)
                .allowMainThreadQueries().build();
    }

    void deleteAllWayPoint() {
        wayPointDatabase
                .wayPointDao()
                .deleteAllWayPoint();
    }

    void deleteAllWayPoints(int wayPointSequenceNumber) {
        FileLog.d(LOG_TAG, "deleteWayPoint called for sequenceNumber " + wayPointSequenceNumber);
        wayPointDatabase
                .wayPointDao()
                .deleteAllWayPoints(wayPointSequenceNumber);
    }

    public void deleteWayPoint(WayPoint wayPoint) {
        wayPointDatabase
                .wayPointDao()
                .deleteWayPoint(wayPoint);
    }

    public WayPoint getWayPoint(int wayPointSequenceNumber) {
        return wayPointDatabase.wayPointDao().getWayPoint(wayPointSequenceNumber);
    }

    public WayPoint getWayPoint(LatLng mLatLng) {
        // String.valueOf(double) uses Double.toString form, so 12.5 becomes "12.5", and stored
        // text must be in that same form to match.
        String latitude = String.valueOf(mLatLng.latitude);
        String longitude = String.valueOf(mLatLng.longitude);
        return wayPointDatabase.wayPointDao().getWayPoint(latitude, longitude);
    }

    public List<WayPoint> getWayPoints() {
        return wayPointDatabase
                .wayPointDao()
                .fetchAllWayPoints();
    }

    public List<WayPoint> getWayPointsTill(int wayPointSequenceNumber) {
        return wayPointDatabase
                .wayPointDao()
                .fetchAllWayPointsTill(wayPointSequenceNumber);
    }

    public void insertWayPoint(WayPoint wayPoint) {
            wayPointDatabase
                    .wayPointDao()
                    .insertWayPoint(wayPoint);
    }

    /**
     * No sequence number is set here, so the row keeps whatever default WayPoint starts with.
     */
    public void insertWayPoint(String wayPointLattitude, String wayPointLongitude) {
        WayPoint wayPoint = new WayPoint();
        wayPoint.setLatitude(wayPointLattitude);
        wayPoint.setLongitude(wayPointLongitude);
        insertWayPoint(wayPoint);
    }

    public void updateWayPoint(int wayPointSequenceNumber, String wayPointLattitude, String wayPointLongitude) {
        // The row of this sequence number is replaced, keeping its id; with none, a row is added.
        WayPoint wayPoint = getWayPoint(wayPointSequenceNumber);
        // If several rows share the sequence number, only the row the lookup returned is replaced.
        // The delete and the insert each commit in their own transaction.
        if (wayPoint != null) {
            deleteWayPoint(wayPoint);
        } else {
            wayPoint = new WayPoint();
            wayPoint.setWayPointSequenceNumber(wayPointSequenceNumber);
        }
        wayPoint.setLatitude(wayPointLattitude);
        wayPoint.setLongitude(wayPointLongitude);
        insertWayPoint(wayPoint);
    }
}
