/*
 * Describes a city with id, name, default restaurant id and coordinates, all nullable.
 */
package pl.evtario.pizzahut.api

data class City(
    val id: Int? = null,
    val name: String? = null,
    val defaultRestaurantId: Int? = null,
    val lat: Double? = null,
    val lng: Double? = null
)
