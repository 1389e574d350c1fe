/*
 * Declares Room access to WayPoint rows, where wayPointSequenceNumber sets the route order; both
 * list queries return rows sorted by it, lowest first.
 */
package com.zalnenor.android.ui.navigation.model;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Access to the WayPoint table (implemented by WayPointDao_Impl).
 */
@Dao
public interface WayPointDao {

    @Insert
    Long insertWayPoint(WayPoint wayPoint);

    @Delete
    void deleteWayPoint(WayPoint wayPoint);

    /**
     * Removes only rows numbered strictly below the argument: for 3 it deletes points 1 and 2 and
     * keeps 3.
     */
    @Query("DELETE from waypoint WHERE wayPointSequenceNumber <:wayPointSequenceNumber")
    void deleteAllWayPoints(int wayPointSequenceNumber);

    @Query("DELETE from waypoint")
    void deleteAllWayPoint();

    @Query("Select * from WayPoint ORDER BY wayPointSequenceNumber asc")
    List<WayPoint> fetchAllWayPoints();

    /**
     * The bound is inclusive: for 3 it returns points 1, 2 and 3, in that order.
     */
    @Query("Select * from WayPoint WHERE wayPointSequenceNumber<=:wayPointSequenceNumber ORDER BY wayPointSequenceNumber asc")
    List<WayPoint> fetchAllWayPointsTill(int wayPointSequenceNumber);

    /**
     * Returns null when no row has that number.
     */
    @Query("Select * from WayPoint WHERE wayPointSequenceNumber=:wayPointSequenceNumber")
    WayPoint getWayPoint(int wayPointSequenceNumber);

    @Query("Select * from WayPoint WHERE latitude=:latitude AND longitude=:longitude")
    WayPoint getWayPoint(String latitude, String longitude);
}
