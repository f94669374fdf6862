/*
 * Wraps a list of City records, empty when none is supplied.
 */
package pl.evtario.pizzahut.api

data class CitiesExtendedResponse(
    val cities: List<City> = emptyList()
)
