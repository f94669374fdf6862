/*
 * Wraps Location.distanceBetween, which writes into an array; only the first slot, the distance,
 * is read.
 */
package pl.evtario.pizzahut.util

import android.location.Location

object NavigationHelper {

    /**
     * Straight-line distance between two points in metres.
     */
    fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Float {
        val result = FloatArray(1)
        Location.distanceBetween(lat1, lon1, lat2, lon2, result)
        return result[0]
    }
}
