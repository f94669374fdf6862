/*
 * Basket row holding the current promo code and whether it is applied.
 */
package pl.evtario.pizzahut.ui.basket.items

data class BasketScreenItemPromoCode(val currentPromoCode: String, val promoCodeApplied: Boolean, val isExpress: Boolean) : BasketScreenItem()
