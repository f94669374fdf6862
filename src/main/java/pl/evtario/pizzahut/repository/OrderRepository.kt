/*
 * Tracks the user's current order: it submits baskets and payments to the backend, keeps the
 * status of the last submitted order in a private file, and polls the backend for that status
 * while someone observes it. submitOrder fills currentStatusData and writes it with save, and load
 * reads it back when the repository is built. getOrderStatus either builds a separate polling
 * stream for another order's uuid, or returns orderStatusSubject for the current order.
 * Subscribing to that subject starts startOrderStatusReload, whose timer calls reloadOrderStatus;
 * each reload updates currentStatusData, saves it and pushes it to the subject. Status
 * notifications are shown and cancelled with the order uuid's hashCode as their id.
 */
package pl.evtario.pizzahut.repository

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationCompat

import com.fasterxml.jackson.databind.ObjectMapper
import com.hadilq.liveevent.LiveEvent

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import org.koin.standalone.KoinComponent
import org.koin.standalone.getProperty

import pl.evtario.pizzahut.Const
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.api.BasketPosition
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.EmptyJson
import pl.evtario.pizzahut.api.LceException
import pl.evtario.pizzahut.api.Order
import pl.evtario.pizzahut.api.OrderBasketSubmit
import pl.evtario.pizzahut.api.OrderBasketSubmitResponse
import pl.evtario.pizzahut.api.OrderMessageRequest
import pl.evtario.pizzahut.api.OrderService
import pl.evtario.pizzahut.api.OrderStatusEnum
import pl.evtario.pizzahut.api.PaymentMethodApi
import pl.evtario.pizzahut.api.PayuPayment
import pl.evtario.pizzahut.api.PayuPaymentResponse
import pl.evtario.pizzahut.api.PayuService
import pl.evtario.pizzahut.ext.truncate
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.ui.MainActivity
import pl.evtario.pizzahut.util.deepCopy

import timber.log.Timber

/**
 * Implements KoinComponent so that createPayment can read the "CONTINUE_URL" property through
 * getProperty.
 */
class OrderRepository(
    private val context: Context,
    private val objectMapper: ObjectMapper,
    private val orderService: OrderService,
    private val payuService: PayuService,
    private val addressRepository: AddressRepository,
    private val analyticsHelper: AnalyticsHelper,
    private val sessionRepository: SessionRepository
) : KoinComponent {
    var orderFromHistory: Boolean = false
    var recreatedOrderState: Boolean = false

    /**
     * The one mutable record of the current order. load and clearCurrentOrder replace it as a
     * whole, while submitOrder and the reload pipeline change it in place and emit this same
     * instance to subscribers.
     */
    var currentStatusData = OrderStatusData()

    /**
     * Kotlin runs initializers in declaration order, so the subject and disposables declared
     * further down are not yet set when this runs. load and save only touch currentStatusData,
     * which is already initialized above.
     */
    init {
        load()
    }

    /**
     * The request runs on the io scheduler and the unwrapped list is delivered on the main thread.
     */
    fun getOrders(orderLimit: Int = 100): Flowable<List<Order>> = orderService.getOrders(orderLimit)
            .map { it.orders }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun submitOrder(order: OrderBasketSubmit): Flowable<OrderBasketSubmitResponse> {
        // Changes the caller's own order, before the copy is made: lines whose first hint has code
        // "ProductNotExistInRestaurant" are dropped, and lines with no hints are kept.
        order.basket.basketLines = order.basket.basketLines.filter { basketPosition: BasketPosition ->
            basketPosition.hints?.firstOrNull()?.code != "ProductNotExistInRestaurant"
        } as MutableList<BasketPosition>

        // The copy absorbs the clearing of nested products, the car number and the agreement
        // changes below, so the caller's basket object keeps its data.
        val orderCopy = order.deepCopy()

        orderCopy.basket.basketLines.forEach {
            it.product.clearUnusedNestedProducts()
            it.product.clearUnnecessaryData()
        }
        // A null pass becomes "". A null or blank carNo leaves the pass unchanged; otherwise carNo
        // is appended to the result of truncate(this, 7).
        orderCopy.takeAwayPass = (orderCopy.takeAwayPass ?: "").addCarNoToTakeAwayPass(addressRepository.carNo)

        orderCopy.basket.promoCodeOrNull?.let {
            orderCopy.basket.setPromocode(it)
        }

        // For users not logged in by mail, a marketing agreement set to false is sent as null, and
        // true stays true. Users logged in by mail send false as it is.
        if (!sessionRepository.isLoggedInByMail()) {
            if (orderCopy.agreements.acceptMarketingSmsAgreement == false) {
                orderCopy.agreements.acceptMarketingSmsAgreement = null
            }
            if (orderCopy.agreements.acceptMarketingEmailAgreement == false) {
                orderCopy.agreements.acceptMarketingEmailAgreement = null
            }
        }

        // This map runs before the observeOn switch. It fills currentStatusData from the response
        // and the sent copy, saves it, notifies, reports analytics and then passes the response
        // through unchanged.
        return orderService.submitOrder(orderCopy).map {
            currentStatusData.restaurant = addressRepository.currentRestaurant
            currentStatusData.deliveryNotes = orderCopy.deliveryNotes
            currentStatusData.uuid = it.uuid
            Timber.e("UUID response ${currentStatusData.uuid}")
            currentStatusData.deliveryTime = it.deliveryTime
            val cal = Calendar.getInstance()
            // orderCopy.deliveryTime is parsed as "HH:mm". A value that does not parse throws
            // inside map, which turns into an error on the returned Flowable.
            cal.time = SimpleDateFormat("HH:mm").parse(orderCopy.deliveryTime)
            // Puts the parsed clock time on today's date and moves it one day ahead if that moment
            // has already passed. For example, submitting at 23:50 with "00:15" gives 00:15
            // tomorrow, while "23:55" stays today. Seconds and milliseconds come from the parsed
            // value, so they are 0.
            val calendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, cal[Calendar.HOUR_OF_DAY])
                set(Calendar.MINUTE, cal[Calendar.MINUTE])
                set(Calendar.SECOND, cal[Calendar.SECOND])
                set(Calendar.MILLISECOND, cal[Calendar.MILLISECOND])
                if (time.before(Date())) {
                    add(Calendar.DATE, 1)
                }
            }
            // Stored as epoch milliseconds; shouldShowOrderStatus adds its display window to this
            // value.
            currentStatusData.currentOrderTime = calendar.time.time
            currentStatusData.currentDeliveryType = orderCopy.deliveryType
            save()
            if (orderCopy.deliveryType != DeliveryType.DINE_IN) {
                showOrderStatusNotification(it.uuid)
            }
            // Only TAKEOUT and TAKEAWAY orders get an analytics event name. Notes containing
            // "PARKING" give "curbside_pickup", and other notes, including null ones, give
            // "pickup_in_restaurant".
            val event: String? = if (orderCopy.deliveryType == DeliveryType.TAKEOUT
                || orderCopy.deliveryType == DeliveryType.TAKEAWAY) {
                if(currentStatusData.deliveryNotes?.contains("PARKING") == true){
                    "curbside_pickup"
                }else{
                    "pickup_in_restaurant"
                }
            } else {
                null
            }
            analyticsHelper.ecommercePurchase(orderCopy.basket.promoCodeOrNull ?: "", it.totalAmount.toDouble(), it.orderNo, event)
            it
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun String.addCarNoToTakeAwayPass(carNo: String?): String {
        return when {
            carNo.isNullOrBlank() -> this
            else -> this.truncate(this, 7) + carNo
        }
    }

    /**
     * The backend gets the order uuid, the continue URL read from Koin properties and the chosen
     * payment method.
     */
    fun createPayment(uuid: String, paymentMethod: PaymentMethodApi): Flowable<PayuPaymentResponse> =
        payuService.createPayment(PayuPayment(uuid, getProperty<String>("CONTINUE_URL"), paymentMethod))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * No schedulers are applied here, so the caller decides which threads subscribe and observe.
     */
    fun sendOnParkingMessage(orderUuid: String): Flowable<EmptyJson> =
        orderService.sendOrderMessage(OrderMessageRequest(orderUuid))

    /**
     * A non-null uuid that differs from the saved order's uuid gets its own polling stream. A null
     * uuid, or the current uuid, uses the shared subject. For example, opening an order from
     * history with uuid "B" while "A" is saved takes the first branch.
     */
    fun getOrderStatus(uuid: String?): Flowable<Lce<OrderStatusData>> {
        return when (uuid != null && uuid != currentStatusData.uuid) {
            // If the shared reload disposable was already disposed, a fresh empty one is put in
            // its place, so the repeatUntil below keeps looping until stopOrderStatusReload
            // disposes that field.
            true -> orderService.getOrderDetails(uuid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { if (orderStatusReloadDisposable.isDisposed) orderStatusReloadDisposable = Disposables.empty() }
                .flatMap { response ->
                    var pS: String? = response.order.payment?.externalStatus
                    // A payment status is kept only when the payment provider is "PAYU".
                    if (response.order.payment?.provider != "PAYU") {
                        pS = null
                    }
                    // initialData is emitted first and also stands in for any poll whose status
                    // request fails, so a failed poll does not end the stream.
                    val initialData = OrderStatusData(uuid, response.order.deliveryTime, response.order.deliveryType,
                        response.order.addedAtDate?.time, response.order.status, pS, response.order.paymentType,
                        response.order.restaurant, response.order.deliveryNotes)
                    // The one-shot 7-second timer is resubscribed after each completion until the
                    // shared disposable is disposed, which gives a poll about every 7 seconds.
                    // switchMap drops a poll request that is still running when the next tick
                    // arrives.
                    Flowable.timer(7, TimeUnit.SECONDS)
                        .repeatUntil { orderStatusReloadDisposable.isDisposed }
                        .switchMap {
                            Timber.e("orderStatusReloadDisposable.isDisposed ${orderStatusReloadDisposable.isDisposed}")
                            // Each poll copies the order details loaded once above and changes
                            // only the order status.
                            orderService.getOrderStatus(uuid).map { status ->
                                val statusData = OrderStatusData(
                                    uuid, response.order.deliveryTime, response.order.deliveryType,
                                    response.order.addedAtDate?.time, status.orderStatus.status, pS, response.order.paymentType,
                                    response.order.restaurant, response.order.deliveryNotes
                                )
                                statusData
                            }
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .onErrorReturnItem(initialData)
                        }.startWith(initialData)
                }
                .lce()
            // A BehaviorSubject replays its latest status to new subscribers. Subscribing starts
            // the reload loop and disposing stops it, and Lce.loading() is emitted before any
            // data.
            false -> orderStatusSubject
                .doOnSubscribe { startOrderStatusReload() }
                .doOnDispose { stopOrderStatusReload() }
                .toFlowable(BackpressureStrategy.LATEST)
                .map { Lce.data(it) }
                .startWith(Lce.loading())
        }
    }

    /**
     * Holds the last OrderStatusData emitted by reloadOrderStatus.
     */
    private var orderStatusSubject: Subject<OrderStatusData> = BehaviorSubject.create()
    /**
     * Shared by both branches of getOrderStatus and by startOrderStatusReload. Polling loops check
     * isDisposed on it, so disposing it ends them.
     */
    internal var orderStatusReloadDisposable: Disposable = Disposables.empty()
    /**
     * The single status request in flight; reloadOrderStatus disposes it before starting the next
     * one.
     */
    private var getOrderStatusDisposable: Disposable = Disposables.empty()

    /**
     * Carries status-loading error text to observers.
     */
    var orderStatusErrorEvent = LiveEvent<String?>()

    fun getOrder(uuid: String) = orderService.getOrderDetails(uuid)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    fun getLastOrder() = orderService.getLastOrder()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * Loads the order list with the service's default arguments and takes the first order that is
     * not DINE_IN. first throws if there is none, which surfaces as an error of this stream.
     */
    fun getLastNotDineInOrder() = orderService.getOrders().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap { it ->
        val order = it.orders.first { it.deliveryType != DeliveryType.DINE_IN }
        getOrder(order.uuid)
    }

    /**
     * True only for a saved order and a user logged in by mail. A DINE_IN order also needs an
     * express restaurant, and the order time plus ORDER_STATUS_START_SCREEN_MAX_TIME must still be
     * in the future. A null time, set once an order is DELIVERED or PICKED_UP, counts as 0.
     */
    fun shouldShowOrderStatus(): Boolean {
        if (currentStatusData.uuid == null || !sessionRepository.isLoggedInByMail()) return false
        if (currentStatusData.currentDeliveryType == DeliveryType.DINE_IN) {
            if (currentStatusData.restaurant?.isExpress() == true) {
            } else return false
        }
        val withExtraHour = (currentStatusData.currentOrderTime ?: 0) + Const.ORDER_STATUS_START_SCREEN_MAX_TIME
        return withExtraHour > System.currentTimeMillis();
    }

    /**
     * Disposing the reload disposable also fails the repeatUntil checks, so the interval loop
     * stops too.
     */
    fun stopOrderStatusReload() {
        Timber.d("stopOrderStatusReload")
        getOrderStatusDisposable.dispose()
        orderStatusReloadDisposable.dispose()
    }

    /**
     * CompositeDisposable.clear disposes everything added to it, so this disposes the same two as
     * stopOrderStatusReload; orderStatusSubject keeps its last value.
     */
    fun clearOrderStatusSubject() {
        val compositeDisposable = CompositeDisposable()
        compositeDisposable.add(orderStatusReloadDisposable)
        compositeDisposable.add(getOrderStatusDisposable)
        compositeDisposable.clear()
    }

    /**
     * First loads the order details once to refresh paymentType and deliveryNotes, then swaps the
     * field over to the interval subscription. stopOrderStatusReload therefore disposes whichever
     * stage is current. Without a saved uuid nothing starts.
     */
    private fun startOrderStatusReload() {
        Timber.d("startOrderStatusReload")
        orderStatusReloadDisposable.dispose()
        currentStatusData.uuid?.let { uuid ->
            orderStatusReloadDisposable = orderService.getOrderDetails(uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { response ->
                    currentStatusData.paymentType = response.order.paymentType
                    currentStatusData.deliveryNotes = response.order.deliveryNotes
                    // startWith(0L) triggers an immediate reload, and further ones follow every
                    // ORDER_STATUS_REFRESH_TIME seconds.
                    orderStatusReloadDisposable = Flowable.interval(Const.ORDER_STATUS_REFRESH_TIME, TimeUnit.SECONDS)
                        .repeatUntil { orderStatusReloadDisposable.isDisposed }
                        .startWith(0L)
                        .subscribe {
                            if (!orderStatusReloadDisposable.isDisposed) {
                                reloadOrderStatus()
                            }
                        }
                }
        }
    }

    /**
     * Works only when a current uuid is saved. Each successful reply updates the status fields,
     * saves them and emits the same instance on orderStatusSubject.
     */
    internal fun reloadOrderStatus() {
        currentStatusData.uuid?.let { uuid ->
            getOrderStatusDisposable.dispose()
            getOrderStatusDisposable = orderService.getOrderStatus(uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    Timber.d("response: $response")
                    currentStatusData.status = response.orderStatus.status
                    currentStatusData.paymentStatus = response.payment?.externalStatus
                    if (response.payment?.provider != "PAYU") {
                        currentStatusData.paymentStatus = null;
                    }
                    Timber.e("reloadOrderStatus test ${currentStatusData.uuid}")
                    // Clearing the time ends the shouldShowOrderStatus window for a finished
                    // order.
                    if (response.orderStatus.status == OrderStatusEnum.DELIVERED || response.orderStatus.status == OrderStatusEnum.PICKED_UP){
                        currentStatusData.currentOrderTime = null
                    }
                    save()
                    orderStatusSubject.onNext(currentStatusData)
                }, { e ->
                    stopOrderStatusReload()
                    // Any error stops polling. An LceException is shown through its string
                    // resource, and any other error through its localized message.
                    when (e) {
                        is LceException -> {
                            orderStatusErrorEvent.value = context.getString(e.errorType.stringRes)
                        }
                        else -> {
                            orderStatusErrorEvent.value = e.localizedMessage
                        }
                    }
                    Timber.d(e, "error loading status for order")
                })
        }
    }

    /**
     * Any read failure, such as a missing file or bad JSON, keeps the current value and writes it
     * out through save.
     */
    private fun load() {
        try {
            Timber.e("OrderRepositoryLoad currentStatusData${currentStatusData.uuid}")
            currentStatusData = objectMapper.readValue(context.openFileInput(CURRENT_ORDER_FILENAME), OrderStatusData::class.java)
        } catch (e: Exception) {
            Timber.d("can't load order data")
            save()
        }
    }

    /**
     * Rewrites the whole record to the app's private file; failures are only logged.
     */
    private fun save() {
        try {
            objectMapper.writeValue(context.openFileOutput(CURRENT_ORDER_FILENAME, Context.MODE_PRIVATE), currentStatusData)
        } catch (e: Exception) {
            Timber.d("can't save order data")
        }
    }

    /**
     * The notification is cancelled first because its id comes from the uuid that the reset below
     * discards.
     */
    fun clearCurrentOrder() {
        currentStatusData.uuid?.let { uuid ->
            cancelOrderStatusNotification(uuid)
        }
        currentStatusData = OrderStatusData()
        currentStatusData.uuid = null
        save()
    }

    /**
     * The id matches the one used by notify in showOrderStatusNotification.
     */
    fun cancelOrderStatusNotification(orderId: String) {
        Timber.d("cancelOrderStatusNotification $orderId")
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .cancel(orderId.hashCode())
    }

    fun showOrderStatusNotification(orderId: String) {
        val message = context.getString(R.string.check_status)
        Timber.d("showOrderStatusNotification $message $orderId")
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifyIntent = Intent(context, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)

            putExtra("EXTRA_SHOW_ORDER_STATUS", orderId)
            // PendingIntent matching compares an intent's data but not its extras. A unique data
            // URI makes sure the pending intent carries this order's id rather than an older one.
            data = Uri.parse("smth://${System.currentTimeMillis()}")
        }
        val notifyPendingIntent = PendingIntent.getActivity(
            context, 0, notifyIntent, 0
        )
        // The channel id must match the one created below. Auto-cancel is off, so the notification
        // stays after it is tapped.
        val builder = NotificationCompat.Builder(context, "order_status_channel")
            .setContentIntent(notifyPendingIntent)
            .setAutoCancel(false)
            .setSmallIcon(R.mipmap.ic_stat_ico_notification)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOnlyAlertOnce(true)

        // For example, with delivery 30 minutes away the notification times out after 31 minutes.
        // Without a delivery time no timeout is set.
        val time = currentStatusData.deliveryTime?.time ?: 0L
        val now = System.currentTimeMillis()
        if (time > 0L) {
            // Timeout is the time left until the delivery time plus one minute.
            // NOTIFICATION_EXPIRY_EXTRA_TIME is 60,000 ms.
            builder.setTimeoutAfter(time - now + NOTIFICATION_EXPIRY_EXTRA_TIME)
        }

        // create an Android Oreo O channel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val name = context.getString(R.string.channel_name)
            val description = context.getString(R.string.channel_description)

            // Creating a channel that already exists with the same id does not duplicate it, so
            // calling this on each notification is allowed.
            val channel = NotificationChannel("order_status_channel", name, NotificationManager.IMPORTANCE_LOW)
            channel.description = description

            notificationManager.createNotificationChannel(channel)

        }

        // A repeated notify for the same order replaces its earlier notification instead of adding
        // one.
        notificationManager.notify(orderId.hashCode(), builder.build())
    }

    companion object {
        /**
         * Lives in the app's private files directory; load and save read and write it.
         */
        private const val CURRENT_ORDER_FILENAME = ".current_order"
        private const val NOTIFICATION_EXPIRY_EXTRA_TIME = 60 * 1000
    }
}
