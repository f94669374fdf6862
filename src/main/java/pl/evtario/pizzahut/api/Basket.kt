/*
 * Serializable basket of lines and discounts, where the first discount carries any promo code.
 */
package pl.evtario.pizzahut.api

import java.io.Serializable

data class Basket(
    var discounts: List<Discount>? = emptyList(),
    var basketLines: MutableList<BasketPosition> = mutableListOf()
): Serializable {

    val promoCodeOrNull: String? get() {
        if (discounts.isNullOrEmpty()) {
            return null
        }
        return discounts?.get(0)?.promoCode
    }

    fun setPromocode(code: String) {
        // A code is set only when no discount exists, so an existing code is kept.
        if (discounts.isNullOrEmpty()) {
            discounts = listOf(Discount("PROMOCODE", code))
        }
    }

    fun clearPromoCode() {
        discounts = listOf()
    }
}
