/*
 * Holds a promo code result: success, discount values and usage restrictions.
 */
package pl.evtario.pizzahut.api

import java.math.BigDecimal

/**
 * Only paymentTypes lacks a default, so construction must supply it.
 */
data class PromoCodeResponse(
    val success: Boolean =false,
    val percentage: Int? = null,
    val amount: BigDecimal? = null,
    val type: String? = null,
    val promotionType: String? = null,
    val availableDeliveryTypes: List<DeliveryType> = emptyList(),
    val product: ProductObject? = null,
    val minimalOrderValue: BigDecimal? = null,
    val paymentTypes: List<PaymentTypes>?
)
