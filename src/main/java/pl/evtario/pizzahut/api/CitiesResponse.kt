/*
 * Wraps city names as plain strings, empty list by default.
 */
package pl.evtario.pizzahut.api

data class CitiesResponse(
    val cities: List<String> = emptyList()
)
