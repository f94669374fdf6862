/*
 * Shows the progress of one order, identified by a UUID argument, by subscribing to the view
 * model's order status stream whenever the fragment starts and rendering each value into the
 * delivery-type header and four checkable steps. onViewCreated wires the buttons and back
 * handling, then loads. onStart reloads and onStop stops the view model's reload, while every
 * subscription is bound to ON_STOP, so each start subscribes afresh. An ERROR or PAYMENT_ERROR
 * status stops reloading and shows a dialog. Confirming that dialog clears the order state and
 * leaves through handleOnBack, whose route depends on which containers are visible and on two
 * repository flags.
 */
package pl.evtario.pizzahut.ui.order

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.Toolbar

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.functions.Consumer

import org.koin.android.ext.android.inject

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.repository.RateDialogRepository
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.lazyArg
import pl.evtario.pizzahut.util.observeNonNull

import timber.log.Timber

class OrderStatusFragment : BaseMainFragment() {

    override val screenNameResId = R.string.screen_order_status
    override val viewLayoutId = R.layout.fragment_order_status

    /**
     * Koin resolves these lazily, on first access, which happens during onViewCreated.
     */
    val viewModel by inject<OrderStatusViewModel>()
    val rateDialogRepository by inject<RateDialogRepository>()

    /**
     * The key is ORDER_UUID; the value is passed to getOrderStatus on every load, so the same
     * order is reloaded after each restart.
     */
    val uuid by lazyArg<String>(ORDER_UUID)

    var dialogOnScreen = false

    /**
     * loadOrderStatus runs on every onStart, but the error observer uses the fragment itself as
     * lifecycle owner, and it survives stop and start; this flag registers it only once per
     * fragment instance so repeated starts don't stack observers and show duplicate dialogs.
     */
    private var errorObserverAdded = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.clearOrderStatusSubject()

        // Enabled from the start and registered with viewLifecycleOwner, so it is removed with the
        // view; system back and the toolbar arrow both go through handleOnBack.
        val callback = object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleOnBack()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)

        // Both the close icon and the dine-in status button leave to the main screen; a null
        // navigation makes the tap do nothing.
        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            navigation?.closeAllAndShowMainScreen()
        }
        requireView().findViewById<Button>(R.id.dineInStatusButton).setOnClickListener {
            navigation?.closeAllAndShowMainScreen()
        }
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { handleOnBack() }
        requireView().findViewById<Button>(R.id.registerButton).setOnClickListener {
            navigation?.showRegisterScreen()
        }
        // ACTION_DIAL only opens the dialer with the number filled in and places no call; if no
        // activity can handle it, startActivity throws and a toast is shown instead.
        requireView().findViewById<ConstraintLayout>(R.id.call).setOnClickListener() {
            try {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:+48000000000")
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(context!!, R.string.error_unknown, Toast.LENGTH_LONG).show()
            }
        }
        loadOrderStatus()
    }

    /**
     * Chooses between popping this fragment and resetting to the main screen. If the payment
     * container is gone, it pops only when both order containers are gone too, otherwise it goes
     * to the main screen. If the payment container is shown, the repository flags decide:
     * orderFromHistory pops first, recreatedOrderState resets, and anything else pops. Example:
     * payment visible, orderFromHistory false, recreatedOrderState true gives
     * closeAllAndShowMainScreen.
     */
    fun handleOnBack() {
        val paymentStatusContainerVisibility = requireView().findViewById<ConstraintLayout>(R.id.paymentStatusContainer).visibility
        val orderStatusContainerVisibility = requireView().findViewById<ConstraintLayout>(R.id.orderStatusContainer).visibility
        Timber.e("paymentStatusContainer.visibility $paymentStatusContainerVisibility orderStatusContainer.visibility $orderStatusContainerVisibility")
        Timber.e("viewModel.orderRepository.orderFromHistory ${viewModel.orderRepository.orderFromHistory} viewModel.orderRepository.recreatedOrderState ${viewModel.orderRepository.recreatedOrderState}")
        if (requireView().findViewById<ConstraintLayout>(R.id.paymentStatusContainer).visibility == View.GONE) {
            if (requireView().findViewById<ConstraintLayout>(R.id.orderStatusContainer).visibility == View.GONE &&
                    requireView().findViewById<ConstraintLayout>(R.id.orderStatusContainerDineIn).visibility == View.GONE) {
                fragmentManager?.popBackStack()
            } else {
                navigation?.closeAllAndShowMainScreen()
            }
        } else if (viewModel.orderRepository.orderFromHistory) {
            fragmentManager?.popBackStack()
        } else if (viewModel.orderRepository.recreatedOrderState) {
            navigation?.closeAllAndShowMainScreen()
        } else {
            fragmentManager?.popBackStack()
        }
    }

    /**
     * This pairs with onStop: the subscription made here ends at ON_STOP and the view model stops
     * reloading, so status is fetched only while the screen is visible.
     */
    override fun onStart() {
        super.onStart()
        loadOrderStatus()
    }

    override fun onStop() {
        super.onStop()
        viewModel.stopOrderStatusReload()
    }

    fun loadOrderStatus() {
        Timber.e("arg.uuid ${uuid}")
        Timber.e("loadOrderStatus beginning uuid in repo ${viewModel.orderRepository.currentStatusData.uuid}")
        Timber.e("currentStatusData.restaurant in repo ${viewModel.orderRepository.currentStatusData.restaurant}")
        // if we come back to this fragment we want to reload order status
        // so to stop collecting older status values the subject is cleared
        // and these are reloaded from repository
        viewModel.clearOrderStatusSubject()
        // Status values go to a LoadOrderStatusConsumer built with this fragment; the subscription
        // is disposed at ON_STOP.
        viewModel.getOrderStatus(uuid)
                .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                .subscribe(LoadOrderStatusConsumer(this))
        if (!errorObserverAdded) {
            errorObserverAdded = true
            viewModel
                    .orderStatusErrorEvent
                    .observeNonNull(this) {
                        val context = requireContext()
                                ObservableDialogs.dialogOkError(context, message = getString(R.string.error_unknown_pull))
                                .bindUntilEvent(this@OrderStatusFragment, Lifecycle.Event.ON_STOP)
                                .subscribe(object : Consumer<Boolean> {
                                    override fun accept(aBoolean: Boolean) {
                                    }
                                })
                    }
        }
    }

    /**
     * Fills the header from data.deliveryType, or from the view model's express dine-in check,
     * then sets the step checkmarks from data.status. If no header branch matches, the header
     * keeps what an earlier call set.
     */
    fun setOrderStatus(data: ViewOrderData) {
        requireView().findViewById<TextView>(R.id.deliveryTime).setText(data.deliveryTime)
        // Opens the restaurant map for data.restaurantId with fixed arguments; the listener is
        // replaced on every status update.
        requireView().findViewById<RelativeLayout>(R.id.addressLayout).setOnClickListener({
            navigation?.showRestaurantsMap(
                            data.restaurantId,
                            null,
                            false, false,
                            true, 0,
                            false, false)
        })

        // Only this branch makes step 3 visible again, so a view that showed takeaway and then
        // delivery gets it back.
        if (data.deliveryType == DeliveryType.DELIVERY) {
            requireView().findViewById<TextView>(R.id.deliveryType).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ico_dowoz, 0, 0);
            requireView().findViewById<TextView>(R.id.deliveryType).text = getString(R.string.with_delivery)
            requireView().findViewById<TextView>(R.id.deliveryTimeHeader).text = getString(R.string.calculated_delivery_time)
            requireView().findViewById<CheckedTextView>(R.id.orderStep3).visibility = View.VISIBLE
            requireView().findViewById<CheckedTextView>(R.id.orderStep4).text = getString(R.string.status_delivery)
            requireView().findViewById<TextView>(R.id.deliveryType).textSize = 16f
        } else if (data.deliveryType == DeliveryType.TAKEAWAY) {
            // The `== true` makes null notes fall to the in-restaurant variant; notes containing
            // "PARKING" show the drive variant at a smaller 14sp size.
            if (data.deliveryNotes?.contains("PARKING") == true) {
                requireView().findViewById<TextView>(R.id.deliveryType).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ph_drive, 0, 0)
                requireView().findViewById<TextView>(R.id.deliveryType).text = "${getString(R.string.with_takeaway)}\n${getString(R.string.ph_drive)}"
                requireView().findViewById<TextView>(R.id.deliveryType).textSize = 14f
            } else {
                requireView().findViewById<TextView>(R.id.deliveryType).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_in_restaurant, 0, 0)
                requireView().findViewById<TextView>(R.id.deliveryType).text = "${getString(R.string.with_takeaway)}\n${getString(R.string.in_restaurant)}"
                requireView().findViewById<TextView>(R.id.deliveryType).textSize = 18f
            }
            requireView().findViewById<TextView>(R.id.deliveryTimeHeader).text = getString(R.string.calculated_takeaway_time)
            requireView().findViewById<CheckedTextView>(R.id.orderStep3).visibility = View.GONE
            requireView().findViewById<CheckedTextView>(R.id.orderStep4).text = getString(R.string.status_ready)
        } else if (viewModel.isExpressDineIn()) {
            requireView().findViewById<TextView>(R.id.deliveryType).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_in_restaurant, 0, 0)
            requireView().findViewById<TextView>(R.id.deliveryType).text = "${getString(R.string.with_takeaway_status_express)}\n${getString(R.string.in_restaurant_status_express)}"
            requireView().findViewById<TextView>(R.id.deliveryType).textSize = 18f
            requireView().findViewById<CheckedTextView>(R.id.orderStep3).visibility = View.GONE
            requireView().findViewById<CheckedTextView>(R.id.orderStep4).text = getString(R.string.status_ready_status_express)
            requireView().findViewById<TextView>(R.id.deliveryTimeHeader).text = getString(R.string.calculated_takeaway_time_status_express)
        }
        // ERROR and PAYMENT_ERROR differ only in message. Both stop reloading so no further
        // statuses arrive behind the dialog. The order is cleared only when the dialog emits; if
        // the fragment stops first, the subscription is disposed and nothing is cleared.
        when (data.status) {
            ViewOrderStatus.ERROR -> {
                viewModel.stopOrderStatusReload()
                Timber.e("NOPAYMENT_ERROR_LOG")
                val context = requireContext()
                val message = getString(R.string.error_getorder_sync_error)
                ObservableDialogs.dialogOkError(context, message = message)
                        .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                        .subscribe(object : Consumer<Boolean> {
                            override fun accept(aBoolean: Boolean) {
                                // Clearing runs before handleOnBack, so the back route is chosen
                                // against the already-cleared repository state.
                                clearOrder()
                                handleOnBack()
                            }
                        })
            }
            ViewOrderStatus.PAYMENT_ERROR -> {
                viewModel.stopOrderStatusReload()
                Timber.e("PAYMENT_ERROR_LOG")
                val context = requireContext()
                val message = getString(R.string.error_payment)
                ObservableDialogs.dialogOkError(context, message = message)
                        .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                        .subscribe(object : Consumer<Boolean> {
                            override fun accept(aBoolean: Boolean) {
                                clearOrder()
                                handleOnBack()
                            }
                        })
            }
            // Each step checks itself and all earlier steps and unchecks the later ones; for
            // example STEP2 checks 1 and 2 and unchecks 3 and 4, so a status that moves backwards
            // is also shown correctly.
            ViewOrderStatus.STEP1 -> {
                requireView().findViewById<CheckedTextView>(R.id.orderStep1).isChecked = true
                requireView().findViewById<CheckedTextView>(R.id.orderStep2).isChecked = false
                requireView().findViewById<CheckedTextView>(R.id.orderStep3).isChecked = false
                requireView().findViewById<CheckedTextView>(R.id.orderStep4).isChecked = false
            }
            ViewOrderStatus.STEP2 -> {
                requireView().findViewById<CheckedTextView>(R.id.orderStep1).isChecked = true
                requireView().findViewById<CheckedTextView>(R.id.orderStep2).isChecked = true
                requireView().findViewById<CheckedTextView>(R.id.orderStep3).isChecked = false
                requireView().findViewById<CheckedTextView>(R.id.orderStep4).isChecked = false
            }
            ViewOrderStatus.STEP3 -> {
                requireView().findViewById<CheckedTextView>(R.id.orderStep1).isChecked = true
                requireView().findViewById<CheckedTextView>(R.id.orderStep2).isChecked = true
                requireView().findViewById<CheckedTextView>(R.id.orderStep3).isChecked = true
                requireView().findViewById<CheckedTextView>(R.id.orderStep4).isChecked = false
            }
            ViewOrderStatus.STEP4 -> {
                requireView().findViewById<CheckedTextView>(R.id.orderStep1).isChecked = true
                requireView().findViewById<CheckedTextView>(R.id.orderStep2).isChecked = true
                requireView().findViewById<CheckedTextView>(R.id.orderStep3).isChecked = true
                requireView().findViewById<CheckedTextView>(R.id.orderStep4).isChecked = true;
            }
        }
    }

    /**
     * Resets the basket, status reloading, the current order and the restaurant state through the
     * view model and its repositories. It is used after an error dialog is confirmed.
     */
    fun clearOrder() {
        viewModel.clearBasket()
        viewModel.stopOrderStatusReload()
        viewModel.orderRepository.clearCurrentOrder()
        viewModel.restaurantRepository.clearState()
    }

    companion object {
        /**
         * The argument key read by the uuid property; a caller must put the order UUID under it.
         */
        const val ORDER_UUID = "ORDER_UUID"
        const val TAG = "OrderStatusFragment"
        const val CHANNEL_ID = "order_status_channel"
    }
}
