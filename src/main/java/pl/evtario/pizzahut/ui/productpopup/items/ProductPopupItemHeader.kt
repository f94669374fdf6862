/*
 * Popup header item holding a title and an error message, placed as NONE unless another placement
 * is given.
 */
package pl.evtario.pizzahut.ui.productpopup.items

import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

data class ProductPopupItemHeader(val text: String,
                              val errorMsg: String,
                              override val placement: RecyclerItemPlacement = RecyclerItemPlacement.NONE): ProductPopupItemGeneric
