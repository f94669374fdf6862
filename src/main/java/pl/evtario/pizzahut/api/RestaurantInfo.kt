/*
 * Describes one restaurant: its id, optional coordinates, amenity and service flags, address parts
 * and filters. It also derives a short display name, a one-line address and a distance to a given
 * point.
 */
package pl.evtario.pizzahut.api

import com.google.android.gms.maps.model.LatLng
import pl.evtario.pizzahut.util.NavigationHelper

data class RestaurantInfo(
        val id: Int,
        val name: String = "",

        val geoLat: Double?,
        val geoLng: Double?,

        val driveThru: Boolean = false,
        val garden: Boolean = false,
        val twentyFourHoursOpen: Boolean = false,
        val playground: Boolean = false,
        val pizzaPieces: Boolean = false,
        val wifi: Boolean = false,
        val fillUp: Boolean = false,

        val delivery: Boolean = false,
        val takeaway: Boolean = false,
        val dineIn: Boolean = false,

        val restaurantType: String = "",
        val addressCity: String = "",
        val addressStreet: String = "",
        val addressStreetNo: String = "",
        val addressPostalCode: String = "",

        val filters: List<Filter>?
) {
    /**
     * Splits the name on spaces into at most three parts and keeps the last one, so "A B C D"
     * gives "C D". A one-word name is returned whole.
     */
    val shortName = name.split(" ", limit = 3).last()

    val address = """${addressStreet} ${addressStreetNo}, ${addressPostalCode} ${addressCity}"""

    fun getDistance(location: LatLng?): Double? {
        // Returns null unless the given point and both of this restaurant's coordinates are
        // present.
        return if (location == null || geoLat == null || geoLng == null) {
            null
        } else {
            NavigationHelper.distance(location.latitude, location.longitude, geoLat, geoLng).toDouble()
        }
    }

}
