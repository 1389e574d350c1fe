/*
 * Maps a directions maneuver string to the arrow drawable shown for a route step. MapPresenter
 * reaches it through getDirectionArrowResId. Four maneuvers draw on roundabout images, and for
 * these the right-hand or left-hand variant is chosen from a boolean resource. Any maneuver not
 * listed falls back to the straight arrow.
 */
package com.zalnenor.android.ui.navigation.utils

import android.content.Context
import android.text.TextUtils
import com.belritix.smartmansions.R

/**
 * Maneuver names are matched exactly, case included, against the value passed in.
 */
private const val MANEUVER_STRAIGHT = "straight"
private const val MANEUVER_FORK_LEFT = "fork-left"
private const val MANEUVER_FORK_RIGHT = "fork-right"
private const val MANEUVER_FERRY_TRAIN = "ferry-train"
private const val MANEUVER_TURN_SHARP_LEFT = "turn-sharp-left"
private const val MANEUVER_TURN_SLIGHT_RIGHT = "turn-slight-right"
private const val MANEUVER_ROUNDABOUT_RIGHT = "roundabout-right"
private const val MANEUVER_MERGE = "merge"
private const val MANEUVER_FERRY = "ferry"
private const val MANEUVER_TURN_LEFT = "turn-left"
private const val MANEUVER_UTURN_RIGHT = "uturn-right"
private const val MANEUVER_TURN_RIGHT = "turn-right"
private const val MANEUVER_ROUNDABOUT_LEFT = "roundabout-left"
private const val MANEUVER_TURN_SHARP_RIGHT = "turn-sharp-right"
private const val MANEUVER_RAMP_LEFT = "ramp-left"
private const val MANEUVER_RAMP_RIGHT = "ramp-right"
private const val MANEUVER_UTURN_LEFT = "uturn-left"
private const val MANEUVER_TURN_SLIGHT_LEFT = "turn-slight-left"

class DirectionUtils(private val context: Context) {
    /**
     * Starts from the straight arrow, so null, empty and any unlisted maneuver, such as keep-left,
     * return R.drawable.straight. For example, turn-left gives R.drawable.turn_left.
     */
    internal fun getDirectionArrowResId(maneuver: String?): Int {
        var directionsResId: Int = R.drawable.straight
        if (TextUtils.isEmpty(maneuver)) {
            return directionsResId
        }
        when (maneuver) {
            MANEUVER_STRAIGHT -> directionsResId = R.drawable.straight
            MANEUVER_FORK_LEFT -> directionsResId = R.drawable.fork_left
            MANEUVER_FORK_RIGHT -> directionsResId = R.drawable.fork_right
            // This case and the roundabout-right, ferry and roundabout-left cases choose between
            // right_hand and left_hand drawables from enable_right_drive. For example,
            // roundabout-right with the flag true gives right_hand_roundaout_exit_3.
            MANEUVER_FERRY_TRAIN -> directionsResId =
                if (isRightDriveEnabled()) R.drawable.right_hand_roundaout_exit_5 else R.drawable.left_hand_roundaout_exit_5
            MANEUVER_TURN_SHARP_LEFT -> directionsResId = R.drawable.turn_sharp_left
            MANEUVER_TURN_SLIGHT_RIGHT -> directionsResId = R.drawable.slight_right
            MANEUVER_ROUNDABOUT_RIGHT -> directionsResId = if (isRightDriveEnabled()) R.drawable.right_hand_roundaout_exit_3 else R.drawable.left_hand_roundaout_exit_3
            MANEUVER_MERGE -> directionsResId = R.drawable.merge
            MANEUVER_FERRY -> directionsResId = if (isRightDriveEnabled()) R.drawable.right_hand_roundaout_exit_4 else R.drawable.left_hand_roundaout_exit_4
            MANEUVER_TURN_LEFT -> directionsResId = R.drawable.turn_left
            MANEUVER_UTURN_RIGHT -> directionsResId = R.drawable.u_turn_right
            MANEUVER_TURN_RIGHT -> directionsResId = R.drawable.turn_right
            MANEUVER_ROUNDABOUT_LEFT -> directionsResId = if (isRightDriveEnabled()) R.drawable.right_hand_roundaout_exit_1 else R.drawable.left_hand_roundaout_exit_1
            MANEUVER_TURN_SHARP_RIGHT -> directionsResId = R.drawable.turn_sharp_right
            MANEUVER_RAMP_LEFT -> directionsResId = R.drawable.left_curve
            MANEUVER_RAMP_RIGHT -> directionsResId = R.drawable.right_curve
            MANEUVER_UTURN_LEFT -> directionsResId = R.drawable.u_turn_left
            MANEUVER_TURN_SLIGHT_LEFT -> directionsResId = R.drawable.slight_left
        }

        return directionsResId
    }

    private fun isRightDriveEnabled(): Boolean {
        // Read from resources on every call, so the value follows the context's current
        // configuration.
        return context.resources.getBoolean(R.bool.enable_right_drive)
    }
}
