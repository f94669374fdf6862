/*
 * Bundles everything needed to submit an order basket, such as delivery, payment, invoice, table
 * and consent details, into one Serializable value.
 */
package pl.evtario.pizzahut.api

import java.io.Serializable

/**
 * Only basket, deliveryType and restaurantId must be given, and omitted fields take defaults:
 * deliveryProvider AMREST, invoice false, every agreement flag false.
 */
data class OrderBasketSubmit(
        val basket: Basket,
        var customer: Customer? = null,
        val deliveryAddress: ApiAddress? = null,
        var deliveryNotes: String? = null,
        var deliveryTime: String? = null,
        var orderInvoice: Invoice? = null,
        var invoice: Boolean = false,
        val deliveryType: DeliveryType,
        var deliveryProvider: DeliveryProvider? = DeliveryProvider.AMREST,
        var paymentType: PaymentTypeApi? = null,
        var cashDeclared: String? = null,
        val restaurantId: Int,
        var takeAwayPass: String? = null,
        var agreements: Agreements = Agreements(false, false, false, false),
        val mobileDeviceId: String? = null,
        var tableNo: Int? = null,
        var guestCount: Int? = null
) : Serializable
