/*
 * Holds one saved address with its display name and description text.
 */
package pl.evtario.pizzahut.ui.address.adapter

import pl.evtario.pizzahut.api.ApiAddress

data class SavedAddressesScreenItem(val address: ApiAddress, val name: String, val dsc: String)
