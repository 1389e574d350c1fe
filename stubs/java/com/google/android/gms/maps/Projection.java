// Stand-in for the Google Maps SDK's Projection: Web Mercator between LatLng and map view pixels.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    static final int TILE_SIZE = 256;
    private static final double EARTH_RADIUS = 6378137;

    final double scale;
    final double left;
    final double top;

    /**
     * Only the camera's target and zoom are used; tilt and bearing are ignored, unlike the SDK,
     * whose projection follows a tilted or rotated camera.
     */
    Projection(CameraPosition camera, int width, int height, Rect padding) {
        scale = TILE_SIZE * Math.pow(2, camera.zoom);
        left = x(camera.target.longitude) * scale - (padding.left + (width - padding.left - padding.right) / 2.0);
        top = y(camera.target.latitude) * scale - (padding.top + (height - padding.top - padding.bottom) / 2.0);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(x(location.longitude) * scale - left), (int) Math.round(y(location.latitude) * scale - top));
    }

    public LatLng fromScreenLocation(Point point) {
        double worldX = (point.x + left) / scale;
        double worldY = (point.y + top) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY)))), worldX * 360 - 180);
    }

    double metresPerPixel(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * EARTH_RADIUS / scale;
    }

    /** Longitude as a fraction of the world's width. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, from the top. */
    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
