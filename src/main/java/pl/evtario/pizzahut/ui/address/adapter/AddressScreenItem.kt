/*
 * Pairs an address with its list placement, which picks its card background.
 */
package pl.evtario.pizzahut.ui.address.adapter

import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

data class AddressScreenItem(val address: ApiAddress,
                             val placement: RecyclerItemPlacement)
