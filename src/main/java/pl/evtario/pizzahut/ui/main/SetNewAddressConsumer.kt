/*
 * Handles the result of saving a new delivery address. While loading it shows the loading layout
 * and returns; otherwise it hides the layout and branches on the data. SET moves on to
 * address-corrected navigation, possibly through the extended-waiting-time dialog.
 * OUTSIDE_DELIVERY shows a message. ANOTHER_RESTAURANT asks whether to clear the basket, and on
 * confirmation starts a new order and submits the same address again. Any other data, including
 * null, shows the error text.
 */
package pl.evtario.pizzahut.ui.main

import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.ext.getLocation
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.ui.address.AddressCorrectionFragment
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.view.LoadingLayout
import timber.log.Timber

class SetNewAddressConsumer(private val fragment: DeliveryAddressFragment, private val forceSetAddress: Boolean, private val address: ApiAddress) : Consumer<Lce<AddressRepository.DeliveryAddressSet>> {
    override fun accept(lce: Lce<AddressRepository.DeliveryAddressSet>) {
        Timber.d("setNewAddress: $lce")
        if (lce.isLoading) {
            fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout)?.showLoading()
            return
        }

        fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout)?.hideLoading()
        // The data is compared with ==, so null data matches no branch and ends in the final else,
        // which reads requireError.
        if (lce.data == AddressRepository.DeliveryAddressSet.SET) {
            if (fragment.viewModel.isWaitingTimeTooLong) {
                ObservableDialogs.dialogExtendedWaitingTime(fragment.requireContext(), fragment.analyticsHelper)
                        .bindToLifecycle(fragment.viewLifecycleOwner)
                        .subscribe { value ->
                            value?.let { ex ->
                                when (ex) {
                                    // Choosing to wait longer leads to the same navigation as the
                                    // branch where the wait is not too long.
                                    ObservableDialogs.ExtendedTimeSelection.WAIT_LONGER -> {
                                        fragment.navigation?.onAddressCorrectedSelected(fragment.mode ?: AddressCorrectionFragment.Mode.FROM_MAIN_SCREEN, forceSetAddress)
                                    }
                                    // launchWhenResumed suspends the block until the fragment is
                                    // resumed, so the suspending location lookup and the UI calls
                                    // run only in that state.
                                    ObservableDialogs.ExtendedTimeSelection.TAKE_AWAY -> fragment.lifecycleScope.launchWhenResumed {
                                        val location = fragment.getLocation()
                                        location?.let { loc ->
                                            fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                                            fragment.callback.showRestaurantsMap(true, loc)
                                            // These analytics calls are made only when a location
                                            // was obtained.
                                            QuamerioWrapper.trackEvent("allow_localization_clicked")
                                            QuamerioWrapper.userEditCustomValue("user_allowed_localization", true)

                                            Timber.d("get location: $loc")
                                        } ?: kotlin.run {
                                            // With no location the map is still opened, with a
                                            // null location, and the call is deferred by posting
                                            // it to the current thread's looper.
                                            fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                                            Handler().post {
                                                fragment.callback.showRestaurantsMap(true, null)
                                            }
                                        }
                                    }
                                }
                            }
                        }
            } else {
                fragment.navigation?.onAddressCorrectedSelected(fragment.mode ?: AddressCorrectionFragment.Mode.FROM_MAIN_SCREEN, forceSetAddress)
            }
        } else if (lce.data == AddressRepository.DeliveryAddressSet.OUTSIDE_DELIVERY) {
            fragment.showAddressOutSideDelivery()
        } else if (lce.data == AddressRepository.DeliveryAddressSet.ANOTHER_RESTAURANT) {
            ObservableDialogs.dialogYesNo(fragment.context!!,
                    fragment.getString(R.string.pizzahut),
                    fragment.getString(R.string.basket_clear_message),
                    fragment.getString(R.string.ok),
                    fragment.getString(R.string.cancel)).bindUntilEvent(fragment, Lifecycle.Event.ON_STOP)
                    .subscribe {
                        // Only a positive answer acts; cancelling leaves the basket and the
                        // address unchanged.
                        if (it) {
                            fragment.viewModel.startNewOrder()
                            // The same address is submitted again with true as the second
                            // argument, after the new order has been started.
                            fragment.setNewAddress(address, true)
                        }
                    }
        } else {
            // This branch covers ERROR, null and any other value, and reads the error's string for
            // the message.
            fragment.showNetworkError(lce.requireError.string)
        }
    }
}
