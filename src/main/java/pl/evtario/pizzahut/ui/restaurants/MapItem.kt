/*
 * Wraps a RestaurantInfo as a clustering map item: it reports the restaurant's position, computed
 * once, and its name as the title, with no snippet.
 */
package pl.evtario.pizzahut.ui.restaurants

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import pl.evtario.pizzahut.api.RestaurantInfo

data class MapItem(val restaurant: RestaurantInfo): ClusterItem{

    // Computed once; missing coordinates fall back to 0.0
    private val latLng = LatLng(restaurant.geoLat ?: 0.0, restaurant.geoLng ?: 0.0)

    override fun getPosition(): LatLng {
        return latLng
    }

    override fun getTitle(): String? {
        return restaurant.name
    }

    /**
     * Always empty, so no snippet text appears.
     */
    override fun getSnippet(): String {
        return ""
    }
}
