/*
 * Menu list entry wrapping a ProductObject; when defaultMenuMode is true, the product binder hides
 * the price.
 */
package pl.evtario.pizzahut.ui.menu.adapter

import pl.evtario.pizzahut.api.ProductObject
import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

data class MenuScreenItemProduct(
    override val id: Int,
    override val parentId: Int,
    override val placement: RecyclerItemPlacement,
    val defaultMenuMode: Boolean,
    val product: ProductObject
) : MenuScreenItem
