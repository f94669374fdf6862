/*
 * Turns one order's details into a flat, ordered list of display rows. The rows are a header, a
 * divider, one row per order line, then delivery method, time and address rows, and a closing
 * delivery-type marker. The stream is wrapped by lce(). Each emitted response is stored in
 * currentDetails, which the basket methods read. They throw if no emission has happened yet,
 * because the field is lateinit.
 */
package pl.evtario.pizzahut.ui.order

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.Flowable
import java.text.SimpleDateFormat
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.OrderDetailsResponse
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.OrderRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.util.formatPriceWithCurrency
import pl.evtario.pizzahut.util.getString

class OrderDetailsViewModel(app: Application,
                            private val orderRepository: OrderRepository,
                            private val restaurantRepository: RestaurantRepository,
                            private val addressRepository: AddressRepository) : AndroidViewModel(app) {

    /**
     * Both formatters use the default locale and time zone. Dates print as
     * day.month.four-digit-year, and times as 24-hour hours:minutes.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy")
    private val timeFormat = SimpleDateFormat("HH:mm")

    /**
     * The rows are typed as Any, so the consumer must dispatch on each row's class. The row order
     * built here is the order shown.
     */
    fun getOrder(uuid: String, orderNumber: Int) = orderRepository.getOrder(uuid).map {
        // The response is stored before the rows are built, so the basket methods see the latest
        // emitted order.
        currentDetails = it

        return@map arrayListOf<Any>().apply {
            val line1 = getString(R.string.order_with_number, orderNumber)
            val line2 = dateFormat.format(it.order.addedAtDate)
            add(OrderDetailHeader(line1, line2))
            add(OrderDetailDivider())

            it.order.orderLines.forEach { orderLine ->
                val line1 = orderLine.product.name
                // A line with a null price gets an empty value string instead of being skipped.
                val line2 = orderLine.price?.formatPriceWithCurrency() ?: ""
                add(OrderDetailItem(line1, line2))
            }

            // If the delivery type is null, no method row is added. Other enum values add nothing.
            it.order.deliveryType?.let { deliveryType ->
                when (deliveryType) {
                    DeliveryType.DELIVERY -> add(OrderDetailItem(getString(R.string.delivery_to_home), getString(R.string.delivery_method)))
                    DeliveryType.TAKEAWAY -> add(OrderDetailItem(getString(R.string.delivery_to_restaurant), getString(R.string.delivery_method)))
                    DeliveryType.DINE_IN -> add(OrderDetailItem(getString(R.string.in_restaurant), getString(R.string.delivery_method)))
                    else -> { }
                }
            }

            // The delivery time row is added whatever the delivery type.
            add(OrderDetailItem(timeFormat.format(it.order.deliveryTime), getString(R.string.delivery_hour)))

            it.order.deliveryType?.let { deliveryType ->
                when (deliveryType) {
                    // A missing address shows as an empty value. The label still names which
                    // address it is.
                    DeliveryType.DELIVERY -> add(OrderDetailItem(it.order.deliveryAddress?.formatDeliveryAddress() ?: "", getString(R.string.delivery_address)))
                    DeliveryType.TAKEAWAY -> add(OrderDetailItem(it.order.restaurant?.formatAddress() ?: "", getString(R.string.receive_address)))
                    DeliveryType.DINE_IN -> add(OrderDetailItem(it.order.restaurant?.formatAddress() ?: "", getString(R.string.dinein_adress_label)))
                    else -> { }
                }
            }

            // The marker is appended even when the type is null, so it is always the last row.
            add(OrderDetailDeliveryType(it.order.deliveryType))
        }
    }.lce()

    /**
     * The default argument is evaluated on each call, so it only fails when no order has been
     * loaded.
     */
    fun createBasketFromOrder(order: OrderDetailsResponse = currentDetails) = restaurantRepository.createBasketFromOrder(order)

    fun shouldShowClearBasketDialog() = restaurantRepository.shouldShowClearBasketDialog(currentDetails)

    fun clearCachedMenu() = restaurantRepository.clearCachedMenu()

    // Set by the last successful getOrder call
    private lateinit var currentDetails: OrderDetailsResponse
}
