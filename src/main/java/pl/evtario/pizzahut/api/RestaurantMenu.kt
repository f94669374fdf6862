/*
 * Holds the minimum order value, the payment types and the menu returned by the menu calls of
 * RestaurantService.
 */
package pl.evtario.pizzahut.api

import java.math.BigDecimal

data class RestaurantMenu(
        val minOrderValue: BigDecimal = BigDecimal.ZERO,
        val availablePaymentTypes: List<String> = emptyList(),
        val menu: Menu
)
