/*
 * Lists the four delivery types, also used as keys in DefaultRestaurantDetails.
 */
package pl.evtario.pizzahut.api

enum class DeliveryType {
    DELIVERY, TAKEAWAY, DINE_IN, TAKEOUT
}
