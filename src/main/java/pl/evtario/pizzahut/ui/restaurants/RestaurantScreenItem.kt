/*
 * Carries a restaurant with its estimated distance and walking time.
 */
package pl.evtario.pizzahut.ui.restaurants

import pl.evtario.pizzahut.api.RestaurantInfo

data class RestaurantScreenItem(
    val restaurant: RestaurantInfo, val estimatedDistance: Float, val estimatedWalkingTime: Long
)
