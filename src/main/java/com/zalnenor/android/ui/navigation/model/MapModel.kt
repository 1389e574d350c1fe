/*
 * Takes a nullable start location, ordered waypoints and a listener for the outcome, and can clear
 * a prior response.
 */
package com.zalnenor.android.ui.navigation.model

import com.belritix.smartmansions.direction.DirectionListener
import com.google.android.gms.maps.model.LatLng

/**
 * Requests the road route through the waypoints.
 */
interface MapModel {

    fun clearDirectionResponse()

    fun makeDirectionRequest(fromLocation: LatLng?, wayPoints: List<LatLng>, directionListener: DirectionListener)
}
