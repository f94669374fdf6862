/*
 * Result of the evaluate call: the basket as returned, plus two BigDecimal totals.
 */
package pl.evtario.pizzahut.api

import java.math.BigDecimal

data class OrderEvaluateResponse(
    val basket: Basket,
    val totalGross: BigDecimal,
    val totalAmount: BigDecimal
)
