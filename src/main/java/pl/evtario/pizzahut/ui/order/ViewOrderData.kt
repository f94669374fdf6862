package pl.evtario.pizzahut.ui.order

import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.PaymentTypeApi

/**
 * One order status prepared for the status screen: the delivery time is already formatted and the
 * status is reduced to a progress step. paymentStatus is a var, as the screen marks cash and
 * card-on-delivery orders as paid.
 */
data class ViewOrderData(
    val uuid: String?,
    val deliveryTime: String,
    val deliveryType: DeliveryType?,
    val restaurantId: Int?,
    val restaurantAddressLine1: String,
    val restaurantAddressLine2: String,
    val status: ViewOrderStatus,
    var paymentStatus: String?,
    val paymentType: PaymentTypeApi?,
    val deliveryNotes: String?
)
