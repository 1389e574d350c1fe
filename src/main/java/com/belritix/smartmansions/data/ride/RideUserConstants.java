package com.belritix.smartmansions.data.ride;

/**
 * Marker of the ride user's data classes.
 */
public interface RideUserConstants {
}
