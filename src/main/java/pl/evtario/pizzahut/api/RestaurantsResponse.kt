/*
 * Wraps the restaurant list returned by RestaurantService.getRestaurants.
 */
package pl.evtario.pizzahut.api

data class RestaurantsResponse(
        val restaurants: List<RestaurantInfo>
)
