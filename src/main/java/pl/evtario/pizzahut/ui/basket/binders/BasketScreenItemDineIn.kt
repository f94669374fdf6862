/*
 * Basket list row pairing a DineInFieldType with its string value, compared by both fields.
 */
package pl.evtario.pizzahut.ui.basket.binders

import pl.evtario.pizzahut.ui.basket.items.BasketScreenItem

data class BasketScreenItemDineIn(
        val type:DineInFieldType,
        val value:String
):BasketScreenItem()
