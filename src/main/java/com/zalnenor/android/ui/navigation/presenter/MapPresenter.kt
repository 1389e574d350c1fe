/*
 * Drives the map's turn-by-turn directions. It turns the tour's waypoints, or a single
 * destination, into a request on MapModelImpl. As the DirectionListener passed to that request, it
 * receives the resulting Step list or failure and forwards it to the MapViewable. Each start call
 * first deletes directions.json in app-private storage and clears the model's stored response, so
 * no earlier route is left over. showDirectionFromJson reads that same file back with Gson and
 * hands its steps to the view, and DirectionUtils turns maneuver names into arrow icons.
 */
package com.zalnenor.android.ui.navigation.presenter

import android.content.Context
import android.location.Location
import android.text.TextUtils
import com.belritix.smartmansions.data.TMansionRoom
import com.belritix.smartmansions.direction.DirectionListener
import com.belritix.smartmansions.utils.FileLog
import com.zalnenor.android.ui.navigation.model.MapModel
import com.zalnenor.android.ui.navigation.model.MapModelImpl
import com.zalnenor.android.ui.navigation.model.WayPoint
import com.zalnenor.android.ui.navigation.model.WayPointManager
import com.zalnenor.android.ui.navigation.utils.DirectionUtils
import com.zalnenor.android.ui.navigation.view.MapViewable
import com.akexorcist.googledirection.model.Step
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

class MapPresenter(
    private val context: Context,
    private val mapViewable: MapViewable,
    private val wayPointManager: WayPointManager
) : MapPresentable, DirectionListener {

    private val mapModel: MapModel =
        MapModelImpl(context)

    private val directionUtils: DirectionUtils =
        DirectionUtils(context)

    /**
     * Checked first so the delete, and its log line, only run when a saved file exists.
     */
    private fun deleteDirectionJsonIfRequired() {
        if (isDirectionJsonPresent()) {
            deleteDirectionJsonFile()
        }
    }

    override fun deleteDirectionJsonFile() {
        // deleteFile works in the same app-private directory that isDirectionJsonPresent checks
        // and openFileInput reads, and it returns false if nothing was removed.
        val delete = context.deleteFile(DIRECTION_JSON_FILE_NAME)
        FileLog.d(LOG_TAG, "deleteDirectionJsonFile with result $delete")
    }

    override fun getDirectionArrowResId(maneuver: String?): Int {
        return directionUtils.getDirectionArrowResId(maneuver)
    }

    /**
     * Returns an empty list when the manager has no waypoints, which makes
     * startCompleteDirectionMode skip the request; otherwise it returns one LatLng per waypoint,
     * in the manager's order.
     */
    private fun getDirectionalWayPointsForCompleteTour(): List<LatLng> {
        val allWayPoints: List<WayPoint>? = wayPointManager.getAllWayPoints()
        val directionalWayPoints: MutableList<LatLng> =
            mutableListOf<LatLng>()
        if (allWayPoints == null) {
            return directionalWayPoints
        }
        for (wayPoint in allWayPoints) {
            FileLog.d(LOG_TAG, "Add wayPoint details $wayPoint")
            val wayPointLatLng =
                LatLng(java.lang.Double.valueOf(wayPoint.latitude), java.lang.Double.valueOf(wayPoint.longitude))
            directionalWayPoints.add(wayPointLatLng)
        }
        return directionalWayPoints
    }

    /**
     * Walks the rooms in order, collecting each position up to and including the first one whose
     * coordinates equal toLatLng. For example, rooms A, B, C with toLatLng equal to B give [A, B].
     * If no room matches, all rooms are returned, and a null toLatLng gives an empty list.
     * Location.convert parses each room's coordinate string and throws IllegalArgumentException on
     * a malformed one.
     */
    private fun getDirectionalWayPointsTillStop(
        tourRooms: List<TMansionRoom>?,
        toLatLng: LatLng?): MutableList<LatLng> {
        val directionalWayPointsTillStop =
            mutableListOf<LatLng>()
        if (toLatLng == null) return directionalWayPointsTillStop
        if (tourRooms != null && !tourRooms.isEmpty()) {
            val roomListSize: Int = tourRooms.size
            for (i in 0 until roomListSize) {
                val tMansionRoom = tourRooms[i]
                val tMansionRoomLatLng = LatLng(
                    Location.convert(tMansionRoom.roomLattitude),
                    Location.convert(tMansionRoom.roomLongitude)
                )
                if (isRoomStop(
                        tMansionRoomLatLng,
                        toLatLng
                    )
                ) {
                    directionalWayPointsTillStop.add(tMansionRoomLatLng)
                    FileLog.d(
                        LOG_TAG,
                        "isRoomStop return the waypoints till this stop"
                    )
                    break
                }
                FileLog.d(
                    LOG_TAG,
                    "insertDirectionWayPoint for index $i, roomLatLng$tMansionRoomLatLng"
                )
                directionalWayPointsTillStop.add(tMansionRoomLatLng)
            }
        }
        return directionalWayPointsTillStop
    }

    override fun isDirectionJsonPresent(): Boolean {
        val file = File(
            context.filesDir.absolutePath + "/" + DIRECTION_JSON_FILE_NAME
        )
        return file.exists()
    }

    private fun isRoomStop(
        roomLatLng: LatLng,
        toLatLng: LatLng?): Boolean {
        if (toLatLng == null) {
            return false
        }
        // Exact match of both coordinates, with no tolerance.
        return toLatLng.latitude == roomLatLng.latitude && toLatLng.longitude == roomLatLng.longitude
    }

    /**
     * The throwable is not passed on; the view only learns that the request failed.
     */
    override fun onDirectionFailure(throwable: Throwable?) {
        mapViewable.onDirectionRequestFailed()
    }

    override fun onDirectionSuccess(stepList: List<Step>?) {
        // A null list produces no view callback at all.
        if (stepList != null) {
            mapViewable.onDirectionSuccess(stepList)
        }
    }

    /**
     * Does nothing if the file is missing, unreadable or empty.
     */
    override fun showDirectionFromJson() {
        val directionList: String? =
            readDirectionJsonFile(
                context
            )
        if (directionList != null && !TextUtils.isEmpty(directionList)) {
            // Anonymous TypeToken keeps the generic Step list type for Gson
            val type: java.lang.reflect.Type =
                object : TypeToken<MutableList<Step>>() {}.type
            // Gson builds the step list from the saved JSON, and a malformed file makes fromJson
            // throw instead of returning.
            val stepList =
                Gson().fromJson<List<Step>>(directionList, type) as MutableList<Step>
            mapViewable.onDirectionSuccess(stepList)
        }
    }

    override fun startCompleteDirectionMode(fromLatLng: LatLng?) {
        FileLog.d(LOG_TAG, "startCompleteDirectionMode $fromLatLng")
        // Clearing the old file and response before the new request keeps showDirectionFromJson
        // from replaying the previous route.
        deleteDirectionJsonIfRequired()
        mapModel.clearDirectionResponse()
        val directionWayPoints: List<LatLng> =
            getDirectionalWayPointsForCompleteTour()
        // With no waypoints the view gets onDirectionRequestComplete without a preceding
        // onDirectionRequestInitiated.
        if (!directionWayPoints.isEmpty()) {
            FileLog.d(
                LOG_TAG,
                "Directional wayPoints are not empty, go for direction request : size " + directionWayPoints.size
            )
            mapViewable.onDirectionRequestInitiated()
            mapModel.makeDirectionRequest(
                fromLatLng,
                directionWayPoints,
                this
            )
        } else {
            FileLog.d(
                LOG_TAG,
                "Directional wayPoints are empty, do not go for direction request"
            )
            mapViewable.onDirectionRequestComplete()
        }
    }

    override fun startDirectionModeTillStop(
        tourRooms: List<TMansionRoom>?,
        fromLatLng: LatLng?,
        toLatLng: LatLng?) {
        FileLog.d(
            LOG_TAG,
            "startDirectionModeTillStop $fromLatLng, toLatLng$toLatLng"
        )
        deleteDirectionJsonIfRequired()
        mapModel.clearDirectionResponse()
        // Only the destination is sent, as the single waypoint, and with either end null no
        // request is made.
        if (fromLatLng != null && toLatLng != null) {
            val directionWayPoints =
                mutableListOf<LatLng>()
            directionWayPoints.add(toLatLng)
            FileLog.d(
                LOG_TAG,
                "Destination wayPoint is not empty, go for direction request : size " + directionWayPoints.size
            )
            mapViewable.onDirectionRequestInitiated()
            mapModel.makeDirectionRequest(
                fromLatLng,
                directionWayPoints,
                this
            )
        } else {
            FileLog.d(
                LOG_TAG,
                "Directional wayPoints are empty, do not go for direction request"
            )
            mapViewable.onDirectionRequestComplete()
        }
    }

    /**
     * Lines are joined without their line breaks, which JSON does not need between tokens. An
     * empty file gives an empty string, and a missing or unreadable one gives null, since
     * FileNotFoundException is an IOException.
     */
    private fun readDirectionJsonFile(context: Context): String? {
        try {
            val inputStream =
                context.openFileInput(
                    DIRECTION_JSON_FILE_NAME
                )
            // use closes the file however reading ends.
            inputStream.use {
                val inputStreamReader = InputStreamReader(inputStream)
                val bufferedReader =
                    BufferedReader(inputStreamReader)
                val stringBuilder = java.lang.StringBuilder()
                var receiveString: String? = ""
                while (bufferedReader.readLine().also { receiveString = it } != null) {
                    stringBuilder.append(receiveString)
                }
                return stringBuilder.toString()
            }
        } catch (e: IOException) {
            return null
        }
    }

    companion object {
        private val LOG_TAG: String = MapPresenter::class.java.simpleName
        private const val DIRECTION_JSON_FILE_NAME = "directions.json"
    }
}
