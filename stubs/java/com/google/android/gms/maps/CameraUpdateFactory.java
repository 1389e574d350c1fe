// Stand-in for the Google Maps SDK's CameraUpdateFactory (Web Mercator camera moves).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((current, width, height) -> cameraPosition);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((current, mapWidth, mapHeight) -> fit(current, bounds, width, height, padding));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // For a map of zero size, Google Maps throws for this two-argument form; here the camera
        // only recentres and keeps its current zoom.
        return new CameraUpdate((current, mapWidth, mapHeight) -> fit(current, bounds, mapWidth, mapHeight, padding));
    }

    /** Centres the bounds, at the largest zoom that shows them inside width x height less padding. */
    private static CameraPosition fit(CameraPosition current, LatLngBounds bounds, int width, int height, int padding) {
        CameraPosition.Builder camera = CameraPosition.builder(current).target(bounds.getCenter()).bearing(0).tilt(0);
        if (width <= 2 * padding || height <= 2 * padding) {
            return camera.build();
        }
        double dx = Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude);
        double dy = Projection.y(bounds.southwest.latitude) - Projection.y(bounds.northeast.latitude);
        double zoom = Math.min(log2((width - 2 * padding) / (Projection.TILE_SIZE * dx)),
                log2((height - 2 * padding) / (Projection.TILE_SIZE * dy)));
        return camera.zoom((float) zoom).build();
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
