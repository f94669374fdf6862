/*
 * Pairs an address with a display name and a description text.
 */
package pl.evtario.pizzahut.ui.address.adapter

import pl.evtario.pizzahut.api.ApiAddress

data class AddressHintScreenItem(val address: ApiAddress,
                                 val name: String,
                                 val dsc: String)
