package com.belritix.smartmansions.maputils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distances on the earth's sphere, from the maps utility library.
 */
public class SphericalUtil {

    public static double computeDistanceBetween(LatLng from, LatLng to) {
        return com.google.maps.android.SphericalUtil.computeDistanceBetween(from, to);
    }
}
