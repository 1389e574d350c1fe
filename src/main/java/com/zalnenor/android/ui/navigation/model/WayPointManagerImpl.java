/*
 * Fills and queries the navigation waypoint table through WayPointRepository.
 * initializeWayPointsDatabase wipes every stored waypoint and reloads the table that the other
 * methods read. The data comes from a text file of coordinates, or from the given rooms'
 * coordinates when the path is empty or assetManagerUtil reports it missing. Waypoints are
 * numbered from 0 in load order. LatLng lookups find a stored waypoint by its exact coordinate
 * text, then use its sequence number to fetch or delete the waypoints around it.
 */
package com.zalnenor.android.ui.navigation.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class WayPointManagerImpl implements WayPointManager {

    private final String LOG_TAG = "WayPointManagerImpl";
    /**
     * Each manager builds its own repository, and with it its own Room database instance.
     */
    private WayPointRepository wayPointRepository;
    private AssetManagerUtil assetManagerUtil;

    public WayPointManagerImpl(Context context) {
        wayPointRepository = new WayPointRepository(context);
        assetManagerUtil = new AssetManagerUtil(context);
    }

    /**
     * Builds an unsaved WayPoint whose coordinates are stored as the given text; only the log line
     * parses them as doubles.
     */
    private WayPoint getDirectionWayPoint(int sequenceNumber, String lattitude, String longitude) {
        Log.d(LOG_TAG, "getDirectionWayPoint() sequenceNumber: " + sequenceNumber + "Latitude:" + Double.valueOf(lattitude) + " & Longitude is :" + Double.valueOf(longitude));
        WayPoint wayPoint = new WayPoint();
        wayPoint.setWayPointSequenceNumber(sequenceNumber);
        wayPoint.setLatitude(lattitude);
        wayPoint.setLongitude(longitude);

        return wayPoint;
    }

    /**
     * Returns null when either coordinate is null or empty, so a room without a location produces
     * no waypoint.
     */
    private WayPoint getRoomWayPoint(int sequenceNumber, TMansionRoom roomDetails) {
        String lattitude = roomDetails.getRoomLattitude(), longitude = roomDetails.getRoomLongitude();
        WayPoint wayPoint = null;

        if (!TextUtils.isEmpty(lattitude) && !TextUtils.isEmpty(longitude)) {
            wayPoint = new WayPoint();
            wayPoint.setWayPointSequenceNumber(sequenceNumber);
            wayPoint.setLatitude(lattitude);
            wayPoint.setLongitude(longitude);
        }

        return wayPoint;
    }

    /**
     * Sequence numbers follow line order from 0. On an IOException the rooms are loaded instead,
     * and rows inserted before the failure are not removed.
     */
    private void loadDirectionWayPointsFromFile(String wayPointsFilePath, List<TMansionRoom> roomsDetailsList) {
        Log.d(LOG_TAG, "WayPoints File Path is " + wayPointsFilePath);
        File file = new File(wayPointsFilePath);
        // The file is closed when reading ends, whether it ends well or not.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            String wayPoint;

            wayPoint = reader.readLine();
            int i = 0;
            // Reading stops at the end of the file or at the first empty line; lines after a blank
            // one are never loaded.
            while (wayPoint != null && !TextUtils.isEmpty(wayPoint)) {
                Log.d(LOG_TAG, "waypointString is " + wayPoint);
                String latitude, longitude;
                // Each line is "latitude,longitude", optionally prefixed with "via...:"
                if (wayPoint.contains("via")) {
                    // For "via:12.5,77.3" the latitude is the text between the first colon and the
                    // first comma, "12.5", and the longitude is "77.3".
                    latitude = wayPoint.substring(wayPoint.indexOf(":") + 1, wayPoint.indexOf(","));
                    longitude = wayPoint.substring(wayPoint.indexOf(",") + 1);
                } else {
                    // Without the prefix, "12.5,77.3" splits at the first comma, and everything
                    // after that comma, further commas included, becomes the longitude.
                    latitude = wayPoint.substring(0, wayPoint.indexOf(","));
                    longitude = wayPoint.substring(wayPoint.indexOf(",") + 1);
                }
                WayPoint directionWayPoints = getDirectionWayPoint(i, latitude, longitude);
                wayPointRepository.insertWayPoint(directionWayPoints);
                wayPoint = reader.readLine();
                i++;
            }
        } catch (IOException e) {
            Log.d(LOG_TAG, e.toString());
            loadDirectionWayPointsFromTourStops(roomsDetailsList);
        }
    }

    private void loadDirectionWayPointsFromTourStops(List<TMansionRoom> roomsDetailsList) {
        if (roomsDetailsList != null && !roomsDetailsList.isEmpty()) {
            // The list index is the sequence number even when a room is skipped. If rooms 0 and 2
            // have a location and room 1 has none, the waypoints get numbers 0 and 2, leaving a
            // gap.
            for (int i = 0 ; i < roomsDetailsList.size() ; i++) {
                WayPoint wayPoint = getRoomWayPoint(i, roomsDetailsList.get(i));
                if (wayPoint != null) {
                    FileLog.d(LOG_TAG, "insertWayPoint for index " + i);
                    wayPointRepository.insertWayPoint(wayPoint);
                }
            }
        }
    }

    @Override
    public void deleteWayPoint(int roomId) {

    }

    /**
     * Removes only the waypoints numbered below the matched one; the match and the waypoints after
     * it stay. Coordinates with no stored match change nothing.
     */
    @Override
    public void deleteWayPoint(LatLng latLng) {
        WayPoint wayPoint = wayPointRepository.getWayPoint(latLng);
        if (wayPoint != null) {
            int sequenceNumber = wayPoint.getWayPointSequenceNumber();
            wayPointRepository.deleteAllWayPoints(sequenceNumber);
        }
    }

    @Override
    public List<WayPoint> getAllWayPoints() {
        return wayPointRepository.getWayPoints();
    }

    /**
     * Returns null, not an empty list, when no waypoint has exactly these coordinates. Otherwise
     * it returns waypoints 0 through the match's number, inclusive.
     */
    @Override
    public List<WayPoint> getWayPointsTill(LatLng latLng) {
        WayPoint wayPoint = wayPointRepository.getWayPoint(latLng);
        List<WayPoint> wayPointsList = null;
        if (wayPoint != null) {
            int sequenceNumber = wayPoint.getWayPointSequenceNumber();
            FileLog.d(LOG_TAG, "getWayPointsTill called with sequenceNumber " + sequenceNumber);
            wayPointsList = wayPointRepository.getWayPointsTill(sequenceNumber);
        }
        return wayPointsList;
    }

    @Override
    public void initializeWayPointsDatabase(String wayPointsFilePath, List<TMansionRoom> roomsDetailsList) {
        // Clearing first makes each call replace the whole table instead of adding to it.
        wayPointRepository.deleteAllWayPoint();
        if (TextUtils.isEmpty(wayPointsFilePath) || !assetManagerUtil.exists(wayPointsFilePath)) {
            Log.d(LOG_TAG, "initializeWayPointsDatabase with tour stop co-ordinates");
            loadDirectionWayPointsFromTourStops(roomsDetailsList);
        } else {
            loadDirectionWayPointsFromFile(wayPointsFilePath, roomsDetailsList);
        }
    }
}
