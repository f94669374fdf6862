/*
 * Holds a mutable snapshot of one order's status, with its delivery, timing, payment, restaurant
 * and notes. Every field is nullable and starts as null, so it can be filled in piecemeal.
 */
package pl.evtario.pizzahut.repository

import java.util.Date
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.OrderStatusEnum
import pl.evtario.pizzahut.api.PaymentTypeApi
import pl.evtario.pizzahut.api.Restaurant

class OrderStatusData(
    var uuid: String? = null,
    var deliveryTime: Date? = null,
    var currentDeliveryType: DeliveryType? = null,
    var currentOrderTime: Long? = null,
    var status: OrderStatusEnum? = null,
    var paymentStatus: String? = null,
    var paymentType: PaymentTypeApi? = null,
    var restaurant: Restaurant? = null,
    var deliveryNotes: String? = null
)
