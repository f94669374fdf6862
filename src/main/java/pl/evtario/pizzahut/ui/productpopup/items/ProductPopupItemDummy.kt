/*
 * Popup list item that carries nothing but its group placement.
 */
package pl.evtario.pizzahut.ui.productpopup.items

import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

data class ProductPopupItemDummy(override val placement: RecyclerItemPlacement) : ProductPopupItemGeneric
