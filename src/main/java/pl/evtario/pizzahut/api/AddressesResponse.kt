/*
 * Holds a list of addresses and a flag for an incorrect house number, which default to an empty
 * list and false.
 */
package pl.evtario.pizzahut.api

data class AddressesResponse(
    val addresses: List<ApiAddress> = emptyList(),
    val incorrectHouseNumber: Boolean = false
)
