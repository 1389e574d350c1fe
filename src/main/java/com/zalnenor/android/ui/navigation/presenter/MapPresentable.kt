/*
 * Covers a saved direction JSON (check, show, delete), mapping a nullable maneuver to an arrow
 * resource id, and starting guidance over the full route or to one stop.
 */
package com.zalnenor.android.ui.navigation.presenter

import com.belritix.smartmansions.data.TMansionRoom
import com.google.android.gms.maps.model.LatLng

/**
 * Turn-by-turn navigation presenter of the map screen.
 */
interface MapPresentable {

    fun deleteDirectionJsonFile()

    fun getDirectionArrowResId(maneuver: String?): Int

    fun isDirectionJsonPresent(): Boolean

    fun showDirectionFromJson()

    fun startCompleteDirectionMode(fromLatLng: LatLng?)

    fun startDirectionModeTillStop(tourRooms: List<TMansionRoom>?, fromLatLng: LatLng?, toLatLng: LatLng?)
}
