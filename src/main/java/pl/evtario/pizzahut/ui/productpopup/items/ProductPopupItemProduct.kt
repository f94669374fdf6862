/*
 * Popup list item wrapping one ProductObject with a checked flag and a first-in-row flag.
 */
package pl.evtario.pizzahut.ui.productpopup.items

import pl.evtario.pizzahut.api.ProductObject
import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

data class ProductPopupItemProduct(val product: ProductObject,
                               val isChecked: Boolean,
                               val itsFirstInRow: Boolean,
                               override val placement: RecyclerItemPlacement = RecyclerItemPlacement.MIDDLE
                               ): ProductPopupItemGeneric
