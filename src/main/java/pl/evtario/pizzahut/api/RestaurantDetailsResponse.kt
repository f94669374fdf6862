/*
 * Wraps one restaurant's details, which may be null.
 */
package pl.evtario.pizzahut.api

data class RestaurantDetailsResponse(
    val details: Restaurant?
)
