package com.belritix.smartmansions.direction;

import android.os.AsyncTask;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.GoogleDirection;
import com.belritix.smartmansions.utils.FileLog;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends one directions request: origin is the first point, destination the last, the points
 * between are waypoints. The reply goes to the given callback.
 */
public class DrawDirectionAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String LOG_TAG = DrawDirectionAsyncTask.class.getSimpleName();
    private final List<LatLng> points;
    private final DirectionCallback directionCallback;
    private final String apiKey;
    private final boolean logRequests;

    public DrawDirectionAsyncTask(List<LatLng> points, DirectionCallback directionCallback,
                                  String apiKey, boolean logRequests) {
        // Copied: the caller keeps editing its list while the request runs.
        this.points = new ArrayList<>(points);
        this.directionCallback = directionCallback;
        this.apiKey = apiKey;
        this.logRequests = logRequests;
    }

    @Override
    protected Void doInBackground(Void... params) {
        LatLng origin = points.get(0);
        LatLng destination = points.get(points.size() - 1);
        List<LatLng> wayPoints = new ArrayList<>(points.subList(1, Math.max(1, points.size() - 1)));
        if (logRequests) {
            FileLog.d(LOG_TAG, "direction request origin " + origin + ", waypoints " + wayPoints
                    + ", destination " + destination);
        }
        GoogleDirection.withServerKey(apiKey)
                .from(origin)
                .and(wayPoints)
                .to(destination)
                .execute(directionCallback);
        return null;
    }
}
