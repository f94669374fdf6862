/*
 * Basket price before and after discount plus a promo value string; prices default to zero.
 */
package pl.evtario.pizzahut.ui.basket.lib

import java.math.BigDecimal

data class BasketPriceAndDisount(val rawPrice: BigDecimal = BigDecimal.ZERO, val withDiscount: BigDecimal = BigDecimal.ZERO, val promoValue: String = "")
