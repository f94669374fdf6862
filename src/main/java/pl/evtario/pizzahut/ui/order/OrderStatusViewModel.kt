/*
 * Adapts the order repository's status stream to what the order status screen shows. Each
 * OrderStatusData becomes a ViewOrderData with the delivery time formatted as HH:mm, the
 * restaurant address split into a street line and a city line, and the server status collapsed
 * into one of four steps or an error. The remaining methods pass their calls straight to the
 * order, restaurant and address repositories.
 */
package pl.evtario.pizzahut.ui.order

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.Flowable
import java.text.SimpleDateFormat
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.OrderStatusEnum
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.OrderRepository
import pl.evtario.pizzahut.repository.OrderStatusData
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository

class OrderStatusViewModel(app: Application,
                           val orderRepository: OrderRepository,
                           val restaurantRepository: RestaurantRepository,
                           private val addressRepository: AddressRepository,
                           private val sessionRepository: SessionRepository) : AndroidViewModel(app) {

    /**
     * Formats with the device's default locale and time zone, so the delivery time shows in local
     * time.
     */
    private val timeFormat = SimpleDateFormat("HH:mm")

    val orderStatusErrorEvent get() = orderRepository.orderStatusErrorEvent

    val isLoggedInByMail get() = sessionRepository.isLoggedInByMail()

    /**
     * The repository's status stream with each status prepared for the screen; loading and error
     * states pass through unchanged.
     */
    fun getOrderStatus(uuid: String?): Flowable<Lce<ViewOrderData>> = orderRepository.getOrderStatus(uuid)
            .map { lce -> Lce(lce.isLoading, lce.data?.let { toViewOrderData(it) }, lce.error) }

    /**
     * Missing parts become empty strings or null: no delivery time gives "", and no restaurant
     * gives a null id and two empty address lines.
     */
    private fun toViewOrderData(data: OrderStatusData) = ViewOrderData(
            data.uuid,
            data.deliveryTime?.let { timeFormat.format(it) } ?: "",
            data.currentDeliveryType,
            data.restaurant?.id,
            data.restaurant?.let { "${it.addressStreet} ${it.addressStreetNo}" } ?: "",
            data.restaurant?.let { "${it.addressPostalCode} ${it.addressCity}" } ?: "",
            toViewOrderStatus(data.status),
            data.paymentStatus,
            data.paymentType,
            data.deliveryNotes)

    // Step 3 is hidden for takeaway, so a takeaway order goes from cooking straight to ready.
    private fun toViewOrderStatus(status: OrderStatusEnum?) = when (status) {
        // Any status not listed below, null included, shows as STEP1; COOKING, for example, gives
        // STEP2 and READY_FOR_PICKUP gives STEP4.
        OrderStatusEnum.GETORDER_SYNCERROR -> ViewOrderStatus.ERROR
        OrderStatusEnum.PAYMENT_CANCEL -> ViewOrderStatus.PAYMENT_ERROR
        OrderStatusEnum.COOKING -> ViewOrderStatus.STEP2
        OrderStatusEnum.PACKING -> ViewOrderStatus.STEP3
        // The delivery and the pickup end states share STEP4, so the last step covers both order
        // types.
        OrderStatusEnum.DELIVERY, OrderStatusEnum.DELIVERED,
        OrderStatusEnum.READY_FOR_PICKUP, OrderStatusEnum.PICKED_UP -> ViewOrderStatus.STEP4
        else -> ViewOrderStatus.STEP1
    }

    /**
     * Needs both a dine-in order and a current restaurant that reports express; with no current
     * restaurant the result is false.
     */
    fun isExpressDineIn() = addressRepository.currentDeliveryType == DeliveryType.DINE_IN &&
            (addressRepository.currentRestaurant?.isExpress() ?: false)

    fun clearOrderStatusSubject() = orderRepository.clearOrderStatusSubject()

    fun stopOrderStatusReload() = orderRepository.stopOrderStatusReload()

    fun sendOnParkingMessage(uuid: String) = orderRepository.sendOnParkingMessage(uuid)

    fun clearBasket() {
        restaurantRepository.clearBasket()
    }
}
