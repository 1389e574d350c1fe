/*
 * Callbacks for reaching a room's geofence, reaching a cross point, a new location fix and the
 * start of a directions step.
 */
package com.belritix.smartmansions.service;

import android.location.Location;

import com.akexorcist.googledirection.model.Step;

/**
 * Events of TourGeofenceTracker.
 */
public interface GeofenceTrackerListner {

    void onGeofenceReached(int roomIndex);

    void onCrossPointReached(int index);

    void onLocationChanged(Location location);

    void onStepStarted(Step step);
}
