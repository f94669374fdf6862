/*
 * Maps delivery types to their default restaurant channel settings.
 */
package pl.evtario.pizzahut.api

data class DefaultRestaurantDetails(val channels: Map<DeliveryType, DefaultRestaurantChannel>)
