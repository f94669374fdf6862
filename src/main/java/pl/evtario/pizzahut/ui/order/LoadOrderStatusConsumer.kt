/*
 * Turns each loading, data or error state of the order status stream into the order status
 * screen's layout by switching containers, toolbar parts and the loading overlay in the fragment's
 * view. Loading hides the scroll content behind the overlay. Data is first filtered down to the
 * order this screen tracks, then routed by payment status into pending, canceled, completed or
 * fallback layouts. A state with neither loading nor data opens a retry dialog. Every step goes
 * through requireView, so it must run only while the fragment's view exists.
 */
package pl.evtario.pizzahut.ui.order

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.PaymentTypeApi
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.view.LoadingLayout
import timber.log.Timber

/**
 * Everything goes through the fragment it was built with: view lookups, its view model and
 * repositories, dialogs and the final setOrderStatus call.
 */
class LoadOrderStatusConsumer(val statusFragment: OrderStatusFragment):
    Consumer<Lce<ViewOrderData>> {
    override fun accept(dataLce: Lce<ViewOrderData>) {

        // Loading is checked first, so a loading state that also carries data still shows only the
        // overlay.
        if (dataLce.isLoading) {

            statusFragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
            statusFragment.requireView().findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE

        } else if (dataLce.data != null) {

            // Only react to the status of the order shown by this screen
            val data = dataLce.data
            // An update for another uuid still passes when it matches the repository's current
            // status data. For example, with screen uuid A and data uuid B, the update renders if
            // currentStatusData has uuid B and is dropped if it has uuid C. The double-bang calls
            // throw only on this mismatch path, when orderRepository or currentStatusData is null.
            if ( data!!.uuid != statusFragment.uuid ){
                if ( data.uuid != statusFragment.viewModel.orderRepository!!.currentStatusData!!.uuid ) {
                    return
                }
            }

            statusFragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()

            Timber.e("Fragment ${statusFragment.uuid}")
            // The restaurant address fills the toolbar in every payment state; only the pin and
            // image next to it are toggled below.
            statusFragment.requireView().findViewById<TextView>(R.id.toolbarAddressFirstLine).text = dataLce.data!!.restaurantAddressLine1
            statusFragment.requireView().findViewById<TextView>(R.id.toolbarAddressSecondLine).text = dataLce.data!!.restaurantAddressLine2
            statusFragment.requireView().findViewById<ScrollView>(R.id.scrollView).visibility = View.VISIBLE

            // Cash and card-on-delivery orders count as paid. The status is written into the data
            // object in place, so later readers of this same instance also see COMPLETED.
            if (dataLce.data!!.paymentType == PaymentTypeApi.CASH ||
                dataLce.data!!.paymentType == PaymentTypeApi.CARD_DEL) {
                dataLce.data!!.paymentStatus = "COMPLETED"
            }

            // Statuses are matched as exact strings, and any other value falls to the last branch,
            // which keeps the overlay spinning.
            when (dataLce.data!!.paymentStatus) {
                "PENDING" -> {
                    Timber.e("PENDING ${statusFragment.viewModel.orderRepository!!.recreatedOrderState}")
                    // Pending payment shows only the payment status container, with a title and a
                    // back icon in place of the restaurant pin and image.
                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.paymentStatusContainer).visibility = View.VISIBLE
                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.orderStatusContainer).visibility = View.GONE
                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.orderStatusContainerDineIn).visibility = View.GONE
                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.guestRegisterContainer).visibility = View.GONE
                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.deliveryTimeContainer).visibility = View.GONE
                    statusFragment.requireView().findViewById<ImageView>(R.id.toolbarAddressPin).visibility = View.GONE
                    statusFragment.requireView().findViewById<ImageView>(R.id.toolbarImg).visibility = View.GONE
                    statusFragment.requireView().findViewById<TextView>(R.id.toolbarTitle).visibility = View.VISIBLE
                    statusFragment.requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon = ContextCompat.getDrawable(statusFragment.requireContext(), R.drawable.ico_back)
                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.call).visibility = View.GONE
                    statusFragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                }
                "CANCELED" -> {
                    Timber.e("CANCELED ${statusFragment.viewModel.orderRepository!!.recreatedOrderState}")
                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.paymentStatusContainer).visibility = View.GONE
                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.orderStatusContainer).visibility = View.GONE
                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.guestRegisterContainer).visibility = View.GONE
                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.deliveryTimeContainer).visibility = View.GONE
                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.orderStatusContainerDineIn).visibility = View.GONE
                    statusFragment.requireView().findViewById<ImageView>(R.id.toolbarAddressPin).visibility = View.GONE
                    statusFragment.requireView().findViewById<ImageView>(R.id.toolbarImg).visibility = View.GONE
                    statusFragment.requireView().findViewById<TextView>(R.id.toolbarTitle).visibility = View.VISIBLE
                    // Canceled has no back icon, so leaving the screen goes through the error
                    // dialog's consumer.
                    statusFragment.requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.call).visibility = View.GONE
                    // Repeated status loading stops before the error dialog opens.
                    statusFragment.viewModel.stopOrderStatusReload()
                    Timber.e("orderRepository.orderFromHistoryCANCELED ${statusFragment.viewModel.orderRepository!!.orderFromHistory} orderRepository.recreatedOrderState ${statusFragment.viewModel.orderRepository!!.recreatedOrderState}")
                    // context!! throws if the fragment is detached. bindUntilEvent disposes the
                    // subscription at ON_STOP, so PaymentErrorConsumer never gets an answer after
                    // the fragment stops.
                    ObservableDialogs.dialogOkError(statusFragment.context!!, message = statusFragment.getString(R.string.error_payment_status))
                        .bindUntilEvent(statusFragment, Lifecycle.Event.ON_STOP)
                        .subscribe (PaymentErrorConsumer(statusFragment))

                    statusFragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                }
                "COMPLETED" -> {

                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.paymentStatusContainer).visibility = View.GONE
                    // Non-express dine-in uses its own container and hides delivery time, guest
                    // registration and call. The guest is cleared at once because no registration
                    // prompt is shown.
                    if (dataLce.data!!.deliveryType == DeliveryType.DINE_IN
                        && !statusFragment.viewModel.isExpressDineIn()) {
                        statusFragment.requireView().findViewById<ConstraintLayout>(R.id.orderStatusContainerDineIn).visibility = View.VISIBLE
                        statusFragment.requireView().findViewById<ConstraintLayout>(R.id.deliveryTimeContainer).visibility = View.GONE
                        statusFragment.requireView().findViewById<ConstraintLayout>(R.id.guestRegisterContainer).visibility = View.GONE
                        statusFragment.requireView().findViewById<ConstraintLayout>(R.id.call).visibility = View.GONE
                        statusFragment.viewModel.restaurantRepository!!.clearGuest()
                    } else {
                        statusFragment.requireView().findViewById<ConstraintLayout>(R.id.orderStatusContainer).visibility = View.VISIBLE
                        statusFragment.requireView().findViewById<ConstraintLayout>(R.id.deliveryTimeContainer).visibility = View.VISIBLE
                        statusFragment.requireView().findViewById<ConstraintLayout>(R.id.call).visibility = View.VISIBLE
                        // Users logged in by mail never see the guest registration prompt and lose
                        // the guest entry; everyone else is offered registration.
                        if (statusFragment.viewModel.isLoggedInByMail) {
                            statusFragment.requireView().findViewById<ConstraintLayout>(R.id.guestRegisterContainer).visibility = View.GONE
                            statusFragment.viewModel.restaurantRepository!!.clearGuest()
                        } else {
                            statusFragment.requireView().findViewById<ConstraintLayout>(R.id.guestRegisterContainer).visibility = View.VISIBLE
                        }

                    }

                    // This runs after the branch above and makes delivery time visible again
                    // except for non-express dine-in, keeping the GONE set there.
                    if (dataLce.data!!.deliveryType != DeliveryType.DINE_IN
                        || statusFragment.viewModel.isExpressDineIn()) {
                        statusFragment.requireView().findViewById<ConstraintLayout>(R.id.deliveryTimeContainer).visibility = View.VISIBLE
                    }
                    // Once paid, the toolbar shows the restaurant pin and image instead of the
                    // title.
                    statusFragment.requireView().findViewById<ImageView>(R.id.toolbarAddressPin).visibility = View.VISIBLE
                    statusFragment.requireView().findViewById<ImageView>(R.id.toolbarImg).visibility = View.VISIBLE
                    statusFragment.requireView().findViewById<TextView>(R.id.toolbarTitle).visibility = View.GONE
                    statusFragment.requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon = ContextCompat.getDrawable(statusFragment.requireContext(), R.drawable.ico_back)

                    // Takeaway or takeout orders whose notes contain PARKING get the on-parking
                    // container in place of the call button. The button's listener receives the
                    // whole Lce.
                    if (dataLce.data!!.deliveryNotes != null
                        && dataLce.data!!.deliveryNotes!!.contains("PARKING")
                        && (dataLce.data!!.deliveryType == DeliveryType.TAKEAWAY
                                || dataLce.data!!.deliveryType == DeliveryType.TAKEOUT)){

                        statusFragment.requireView().findViewById<ConstraintLayout>(R.id.onParkingStatusContainer).visibility = View.VISIBLE
                        statusFragment.requireView().findViewById<ConstraintLayout>(R.id.call).visibility = View.GONE

                        statusFragment.requireView().findViewById<Button>(R.id.onParkingButton).setOnClickListener(ParkingClickListener(statusFragment, dataLce))

                    } else {

                        // Dine-in keeps the call visibility chosen above: hidden for non-express
                        // and shown for express.
                        if (dataLce.data!!.deliveryType != DeliveryType.DINE_IN) {
                            statusFragment.requireView().findViewById<ConstraintLayout>(R.id.call).visibility = View.VISIBLE
                        }
                    }

                    // The basket and restaurant state are cleared only after the completed layout
                    // has been set.
                    statusFragment.viewModel.clearBasket()

                    statusFragment.viewModel.restaurantRepository!!.clearState()
                    statusFragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()

                    // The fragment receives the data after all visibility changes, including the
                    // COMPLETED value forced for cash or card-on-delivery.
                    statusFragment.setOrderStatus(dataLce.data!!)
                    // The flag is set before the dialog opens, so a repeated COMPLETED update does
                    // not open a second rating dialog while this repository keeps the flag.
                    if(!statusFragment.rateDialogRepository!!.wasRateDialogShown) {
                        statusFragment.rateDialogRepository!!.wasRateDialogShown = true
                        ObservableDialogs.dialogRate(statusFragment.context)
                            .subscribe(RateDialogConsumer(statusFragment))
                    }
                }
                else -> {
                    // An unknown status hides every status container and shows a title, and the
                    // overlay keeps spinning.
                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.paymentStatusContainer).visibility = View.GONE
                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.orderStatusContainerDineIn).visibility = View.GONE
                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.orderStatusContainer).visibility = View.GONE
                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.guestRegisterContainer).visibility = View.GONE
                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.deliveryTimeContainer).visibility = View.GONE
                    statusFragment.requireView().findViewById<ImageView>(R.id.toolbarAddressPin).visibility = View.GONE
                    statusFragment.requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
                    statusFragment.requireView().findViewById<ConstraintLayout>(R.id.call).visibility = View.GONE
                    statusFragment.requireView().findViewById<ImageView>(R.id.toolbarImg).visibility = View.GONE
                    statusFragment.requireView().findViewById<TextView>(R.id.toolbarTitle).visibility = View.VISIBLE
                    statusFragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()

                }
            }
        } else {
            // The dialog context comes from the loading layout view. The error text comes from
            // requireError, and YesNoErrorConsumer handles the retry or cancel answer.
            ObservableDialogs.dialogYesNoError(statusFragment
                .requireView().findViewById<LoadingLayout>(R.id.loadingLayout).context,
                message = dataLce.requireError.string,
                yesText = statusFragment.getString(R.string.retry),
                noText = statusFragment.getString(R.string.cancel)
            )
                .subscribe(YesNoErrorConsumer(statusFragment))
        }
    }

}
