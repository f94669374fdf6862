/*
 * One basket line: a product with nullable quantity and prices, which can nest child lines.
 */
package pl.evtario.pizzahut.api

import java.math.BigDecimal

data class OrderLine(
    val product: ProductObject,
    val qty: Int?,
    val price: BigDecimal?,
    val oldPrice: BigDecimal?,
    val guid: String?,
    val parentGuid: String?,
    val isUpsellLine: Boolean = false,
    val promoCodeLine: Boolean = false,
    val children: MutableList<OrderLine>?
)
