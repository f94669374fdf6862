/*
 * Request body that names a restaurant, a public promo code and a delivery type.
 */
package pl.evtario.pizzahut.api

data class PromoCodeRequest(val restaurantId: Int,
                            val publicCode: String,
                            val deliveryType: DeliveryType)
