/*
 * Request body that sets whether the address with this id is the default.
 */
package pl.evtario.pizzahut.api

data class AddressDefault(
    val id: Int,
    val isDefault: Boolean
)
