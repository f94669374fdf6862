/*
 * Request body for the evaluate call, pairing a basket with restaurant and delivery choices; the
 * delivery provider may be null.
 */
package pl.evtario.pizzahut.api

data class OrderEvaluate(
    val restaurantId: Int,
    val deliveryType: DeliveryType,
    val deliveryProvider: DeliveryProvider?,
    val basket: Basket
)
