/*
 * Basket row data for one product line, with its quantity, promo and edit flags, position flag and
 * topping names.
 */
package pl.evtario.pizzahut.ui.basket.items

import java.util.UUID

data class BasketScreenItemProduct(val uuid: UUID, val name: String, val subname: String, val quantity: Int, val isPromoProduct: Boolean, val isPromoCodeProduct: Boolean, val isUnmodifiable: Boolean, val quantityDisabled: Boolean, val isFirst: Boolean, val toppings: List<String>) : BasketScreenItem()
