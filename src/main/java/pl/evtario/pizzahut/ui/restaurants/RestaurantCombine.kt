/*
 * Pairs the delivery and takeaway lookups of one restaurant into a single value.
 */
package pl.evtario.pizzahut.ui.restaurants

import pl.evtario.pizzahut.api.Restaurant

data class RestaurantCombine(val restaurantForDelivery: Restaurant, val restaurantForTakAway: Restaurant)
