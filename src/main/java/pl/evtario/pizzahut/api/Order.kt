/*
 * Holds one order as an immutable record of totals, delivery details, restaurant, line items and
 * payment; uuid and status are the only fields that can never be null.
 */
package pl.evtario.pizzahut.api

import java.math.BigDecimal
import java.util.Date

/**
 * Generated equals compares every field, so BigDecimal totals of 10.0 and 10.00 make orders
 * unequal.
 */
data class Order(
        val uuid: String,
        val totalGross: BigDecimal?,
        val totalAmount: BigDecimal?,
        val cellPhone: String?,
        val deliveryTime: Date?,
        val currency: String?,
        val addedAtDate: Date?,
        val isClaim: Boolean = false,
        val isFavourite: Boolean = false,
        val status: OrderStatusEnum,
        val restaurant: Restaurant?,
        val deliveryNotes: String?,
        val deliveryAddress: ApiAddress?,
        val orderLines: List<OrderLine> = listOf(),
        val deliveryType: DeliveryType?,
        val oldTotalGross: BigDecimal?,
        val isRestaurantStillAvailable: Boolean = false,
        val isRated: Boolean = false,
        val paymentType: PaymentTypeApi?,
        val isInvoice: Boolean = false,
        val payment: Payment?
)
