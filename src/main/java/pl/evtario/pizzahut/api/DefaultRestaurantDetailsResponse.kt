/*
 * Response wrapper carrying the default restaurant details under a details field.
 */
package pl.evtario.pizzahut.api

data class DefaultRestaurantDetailsResponse(val details: DefaultRestaurantDetails)
