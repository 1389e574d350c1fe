/*
 * Room reads and writes each column of this entity through its getters and setters, using the
 * public no-argument constructor. Coordinates are stored as strings, so the lookup by coordinate
 * in WayPointDao matches exact text, not nearby numbers.
 */
package com.zalnenor.android.ui.navigation.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One route point, row of the WayPoint table; sequence number is the route order.
 */
@Entity
public class WayPoint {

    /**
     * With autoGenerate, Room treats 0 as unset and assigns a new id when the row is inserted.
     */
    @PrimaryKey(autoGenerate = true)
    private int wayPointId;
    private int wayPointSequenceNumber;
    /**
     * Kept as text, so "1.0" and "1.00" are different values to an equality query.
     */
    private String latitude;
    private String longitude;

    public WayPoint() {
    }

    public int getWayPointId() {
        return wayPointId;
    }

    public void setWayPointId(int wayPointId) {
        this.wayPointId = wayPointId;
    }

    public int getWayPointSequenceNumber() {
        return wayPointSequenceNumber;
    }

    public void setWayPointSequenceNumber(int wayPointSequenceNumber) {
        this.wayPointSequenceNumber = wayPointSequenceNumber;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "WayPoint{id=" + wayPointId + ", sequence=" + wayPointSequenceNumber
                + ", latitude=" + latitude + ", longitude=" + longitude + "}";
    }
}
