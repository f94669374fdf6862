/*
 * Basket list row carrying a single isGarden flag, compared by value.
 */
package pl.evtario.pizzahut.ui.basket.binders

import pl.evtario.pizzahut.ui.basket.items.BasketScreenItem

data class BasketScreenItemDineInGarden(
        val isGarden:Boolean
):BasketScreenItem()
