/*
 * Wraps an order's delivery type, which may be null, as a row.
 */
package pl.evtario.pizzahut.ui.order

import pl.evtario.pizzahut.api.DeliveryType

data class OrderDetailDeliveryType(val deliveryType: DeliveryType?)
