/*
 * Basket list row holding a car-number requirement flag and the current car-number text.
 */
package pl.evtario.pizzahut.ui.basket.binders

import pl.evtario.pizzahut.ui.basket.items.BasketScreenItem

data class BasketScreenItemCarNo(
        val requiresCarNo:Boolean,
        val currentCarNo:String
):BasketScreenItem()
