/*
 * Bottom variant of the dummy popup item, holding only its placement.
 */
package pl.evtario.pizzahut.ui.productpopup.items

import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

data class ProductPopupItemDummyBottom(override val placement: RecyclerItemPlacement) : ProductPopupItemGeneric
