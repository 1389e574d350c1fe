/*
 * Builds one route through a long list of points by splitting it into chunked direction requests
 * and joining the returned steps. makeDirectionRequest puts the optional start point ahead of the
 * waypoints, works out how many requests are needed, and sends the first chunk of up to 26 points.
 * Each successful response removes the routed points and collects the steps of its first route.
 * While requests remain, it re-adds that chunk's last point as the origin of the next. After the
 * last chunk the combined steps go to the listener and are saved as JSON in app storage, while a
 * null or not-OK response zeroes the remaining count and reports failure.
 */
package com.zalnenor.android.ui.navigation.model

import android.content.Context
import com.belritix.smartmansions.R
import com.belritix.smartmansions.direction.DirectionListener
import com.belritix.smartmansions.direction.DrawDirectionAsyncTask
import com.belritix.smartmansions.utils.FileLog
import com.akexorcist.googledirection.DirectionCallback
import com.akexorcist.googledirection.model.Direction
import com.akexorcist.googledirection.model.Step
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import java.io.FileNotFoundException
import java.io.IOException

class MapModelImpl(private val context: Context) : DirectionCallback, MapModel {

    companion object {
        private val LOG_TAG = MapModelImpl::class.java.simpleName
        /**
         * App-private file that the combined steps are written to when a route completes.
         */
        const val DIRECTION_JSON_FILE_NAME = "directions.json"
        /**
         * Exclusive end index of a chunk, so one request carries at most 26 points: its origin
         * plus the 25 counted in setNumberOfHitsRequired.
         */
        const val DEFAULT_DESTINATION_WAY_POINT_INDEX = 26
    }

    private val mapApiKey: String = context.resources.getString(R.string.google_maps_key)
    /**
     * Set on each makeDirectionRequest; the callback methods read it, so they rely on a request
     * having been made first.
     */
    private lateinit var directionListener: DirectionListener

    /**
     * Points still to be routed; the head is the origin of the next request.
     */
    private var directionalWayPoints = mutableListOf<LatLng>()
    /**
     * Points sent in the latest request; with fewer than 26 left this is the same list object as
     * directionalWayPoints.
     */
    private var usedWayPoints = mutableListOf<LatLng>()
    /**
     * Steps gathered across all chunks, in request order.
     */
    private var stepsList = mutableListOf<Step>()
    private var numberOfHitsRequired: Int = 0
    /**
     * Last point of the latest request, reused as the origin of the next.
     */
    private lateinit var nextFromLocation: LatLng

    /**
     * makeDirectionRequest appends to whatever these lists already hold, so clearing them first
     * keeps a new route from carrying the previous route's points and steps.
     */
    override fun clearDirectionResponse() {
        directionalWayPoints.clear()
        stepsList.clear()
        usedWayPoints.clear()
    }

    override fun makeDirectionRequest(
        fromLocation: LatLng?,
        wayPoints: List<LatLng>,
        directionListener: DirectionListener
    ) {
        FileLog.d(LOG_TAG, "makeDirectionRequest with wayPoints count ${wayPoints.size}")
        this.directionListener = directionListener

        fromLocation?.let {
            FileLog.d(LOG_TAG, "makeDirectionRequest with fromLocation $it")
            directionalWayPoints.add(0, it)
        }

        directionalWayPoints.addAll(wayPoints)

        setNumberOfHitsRequired(directionalWayPoints.size)

        // Only an empty point list gives zero: (0 - 1) / 25 is 0 and the size is not 1, so the
        // listener gets a failure and nothing is sent.
        if (numberOfHitsRequired == 0) {
            directionListener.onDirectionFailure(Throwable())
        }

        if (numberOfHitsRequired > 0) {
            // The count is decremented before each send, so it holds the requests still to go
            // after the one in flight.
            numberOfHitsRequired -= 1
            executeDirectionRequest(directionalWayPoints)
        }
    }

    private fun setNumberOfHitsRequired(wayPointSize: Int) {
        // This is the number of requests needed. Each request after the first starts again from the
        // previous destination, so the points after the first are sent 25 per request, rounded up;
        // a single point still makes one request. For example, 30 points gives 29 / 25 = 1, plus 1
        // for the remainder, so 2 requests, and 26 points gives 1.
        numberOfHitsRequired = (wayPointSize - 1) / 25

        if ((wayPointSize - 1) % 25 > 0 || wayPointSize == 1) {
            numberOfHitsRequired += 1
        }
        FileLog.d(LOG_TAG, "setNumberOfHitsRequired numberOfHitsRequired $numberOfHitsRequired")
    }

    override fun onDirectionSuccess(direction: Direction?, rawBody: String?) {
        // Drops the points just routed, including that chunk's destination; when usedWayPoints is
        // the same list object, this empties both.
        usedWayPoints.size.also { directionalWayPoints.subList(0, it).clear() }.run {
            FileLog.d(
                LOG_TAG,
                "Removed directional wayPoints result $this remaining list contains waypoint" +
                        " count ${directionalWayPoints.size}"
            )
        }

        processDirectionResponse(direction)

        if (numberOfHitsRequired > 0) {
            FileLog.d(
                LOG_TAG,
                "onDirectionSuccess, execute next direction request numberOfHitsRequired: $numberOfHitsRequired"
            )
            numberOfHitsRequired -= 1
            // The previous destination was removed above, so it goes back at the head as this
            // chunk's origin; for 30 points, 4 remain after the first 26 and the second request
            // gets 5.
            directionalWayPoints.add(0, nextFromLocation)
            FileLog.d(
                LOG_TAG,
                "onDirectionSuccess, added last destination as new origin in the directional way points " +
                        "list: $nextFromLocation"
            )
            executeDirectionRequest(directionalWayPoints)
        } else if (direction?.isOK == true) {
            directionListener.onDirectionSuccess(stepsList)
            // Create direction json
            createDirectionJson(context, stepsList)
        }
    }

    private fun executeDirectionRequest(wayPoints: MutableList<LatLng>?) {
        if (wayPoints != null && wayPoints.isNotEmpty()) {
            // For 30 points the first request uses indices 0 to 25; for 5 points it uses all 5.
            val destIndex =
                if (wayPoints.size > DEFAULT_DESTINATION_WAY_POINT_INDEX)
                    DEFAULT_DESTINATION_WAY_POINT_INDEX
                else
                wayPoints.size

            FileLog.d(LOG_TAG, "origin index 0 & destination index $destIndex")

            // A list of exactly 26 also takes the copy branch; shorter lists are used as they are.
            usedWayPoints = if (destIndex == DEFAULT_DESTINATION_WAY_POINT_INDEX) {
                wayPoints.subList(0, destIndex).toMutableList()
            } else {
                wayPoints
            }

            FileLog.d(
                LOG_TAG, "executeDirectionRequest, with usedWayPoints size: ${usedWayPoints.size}"
            )
            sendDirectionRequest(usedWayPoints)
            // The chunk's last point becomes the next origin; the list is non-empty here because
            // of the guard above.
            nextFromLocation = usedWayPoints[usedWayPoints.size - 1]
        }
    }

    override fun onDirectionFailure(t: Throwable?) {
        // Zeroing the count stops onDirectionSuccess from sending more chunks; the listener
        // receives null, not the cause.
        numberOfHitsRequired = 0
        directionListener.onDirectionFailure(null)
    }

    private fun processDirectionResponse(direction: Direction?) {
        if (direction != null && direction.isOK) {
            // Only the first route of each response is used; its legs' steps are appended in
            // order.
            val route = direction.routeList[0]
            for (leg in route.legList) {
                stepsList.addAll(leg.stepList)
            }
        } else {
            onDirectionFailure(null)
        }
    }

    private fun sendDirectionRequest(directionPoints: List<LatLng>) {
        FileLog.d(LOG_TAG, "sendDirectionRequest called with directionPoints $directionPoints.size")
        // Hands itself to DrawDirectionAsyncTask as the callback, with the Maps key and a resource
        // flag for request logging.
        DrawDirectionAsyncTask(
            directionPoints,
            this,
            mapApiKey,
            context.resources.getBoolean(R.bool.enable_direction_request_logs)
        ).execute()
    }

    /**
     * Create direction json
     */
    private fun createDirectionJson(context: Context, stepsList: MutableList<Step>?) {
        if (stepsList != null && stepsList.isNotEmpty()) {
            try {
                // MODE_PRIVATE replaces any earlier contents, so the file holds only the latest
                // completed route.
                val fileOutputStream =
                    context.openFileOutput(DIRECTION_JSON_FILE_NAME, Context.MODE_PRIVATE)
                Gson().toJson(stepsList)?.let {
                    FileLog.d(LOG_TAG, "create direction json with content $it")
                    fileOutputStream.write(it.toByteArray())
                }
                fileOutputStream.close()
                FileLog.d(LOG_TAG, "create direction json file success")
            } catch (e: FileNotFoundException) {
                FileLog.d(
                    LOG_TAG, "create direction json file success failed with exception ${e.message}"
                )
            } catch (e: IOException) {
                FileLog.d(
                    LOG_TAG, "create direction json file success failed with exception ${e.message}"
                )
            }
        }
    }
}
