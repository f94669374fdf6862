/*
 * Holds the delivery or pickup details shown on the basket screen: delivery type and time,
 * customer and restaurant addresses, minimum order value, and flags for closure, parking,
 * drive-thru-only and express. It also records which takeout option is selected. As a data class,
 * equality compares all fields.
 */
package pl.evtario.pizzahut.ui.basket.items

import java.math.BigDecimal
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.ui.basket.binders.TAKEOUT_OPTION

data class BasketScreenItemDelivery(
        val deliveryType: DeliveryType,
        val deliveryTime: String,
        val deliveryAddress: ApiAddress,
        val restaurantAddress: ApiAddress,
        val minOrderValue: BigDecimal,
        val closedAllDay: Boolean,
        val onParkingAvailable: Boolean,
        val takeAwayPickUpType: TAKEOUT_OPTION,
        val onlyDriveThrue: Boolean,
        val isExpress: Boolean
) : BasketScreenItem()
