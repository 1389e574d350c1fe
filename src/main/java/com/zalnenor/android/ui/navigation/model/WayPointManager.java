package com.zalnenor.android.ui.navigation.model;

import com.belritix.smartmansions.data.TMansionRoom;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Loads the tour's route points and answers route queries by coordinate.
 */
public interface WayPointManager {

    void initializeWayPointsDatabase(String wayPointsFilePath, List<TMansionRoom> roomsDetailsList);

    List<WayPoint> getAllWayPoints();

    List<WayPoint> getWayPointsTill(LatLng latLng);

    void deleteWayPoint(LatLng latLng);

    void deleteWayPoint(int roomId);
}
