/*
 * Handles each emission of the main screen's address-confirmation state. While loading it shows
 * the loading layout and stops there; otherwise it hides the layout and branches on the state.
 * Each state leads to a fragment method, to navigation or to a callback. ADDRESS_SET and
 * CLEAR_BASKET_DIALOG open dialogs whose answers go to TimeSelectionConsumer and NewOrderConsumer,
 * each of which is handed this consumer. A null data value is reported as a network error.
 */
package pl.evtario.pizzahut.ui.main

import androidx.lifecycle.Lifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.ui.address.AddressCorrectionFragment
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.util.unknownError
import pl.evtario.pizzahut.view.InstantAutoComplete
import pl.evtario.pizzahut.view.LoadingLayout

class ConfirmAddressConsumer(val fragment: DeliveryAddressFragment, val forceSetAddress: Boolean) : Consumer<Lce<MainScreenViewModel.State>> {
    override fun accept(lce: Lce<MainScreenViewModel.State>) {
        // Returning here means no state is handled until an emission arrives that is not loading.
        if (lce.isLoading) {
            fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout)?.showLoading()
            return
        } else {
            fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout)?.hideLoading()
            // The elvis returns the result of showNetworkError from accept, so a non-loading
            // emission without data only shows the error.
            val state: MainScreenViewModel.State = lce.data ?: return fragment.showNetworkError()
            when (state) {
                // A null fragment mode falls back to FROM_MAIN_SCREEN; the CHOOSE_ADDRESS branch
                // below uses the same default.
                MainScreenViewModel.State.SINGLE_ADDRESS -> fragment.autoSelectSingleAddress(fragment.mode ?: AddressCorrectionFragment.Mode.FROM_MAIN_SCREEN)
                // When navigation is null the safe call skips the step silently.
                MainScreenViewModel.State.CHOOSE_ADDRESS -> fragment.navigation?.showAddressCorrectionFragment(fragment.mode
                        ?: AddressCorrectionFragment.Mode.FROM_MAIN_SCREEN)

                MainScreenViewModel.State.ADDRESS_OUTSIDE_DELIVERY_ZONE -> fragment.callback.onAddressOutsideDelivery()

                // The extended-waiting-time dialog appears only when the view model reports the
                // wait as too long; otherwise the callback is told straight away, with
                // forceSetAddress passed through.
                MainScreenViewModel.State.ADDRESS_SET -> if (fragment.viewModel.isWaitingTimeTooLong) {
                    // The subscription is bound to the view lifecycle owner, so an answer arriving
                    // after the view is gone is not delivered.
                    ObservableDialogs.dialogExtendedWaitingTime(fragment.requireContext(), fragment.analyticsHelper)
                            .bindToLifecycle(fragment.viewLifecycleOwner)
                            .subscribe(TimeSelectionConsumer(this))
                } else {
                    fragment.callback.onDeliveryAddressSelected(forceSetAddress)
                }
                MainScreenViewModel.State.UNKNOWN_ERROR -> fragment.showNetworkError(unknownError())
                MainScreenViewModel.State.ADDRESS_NAME_EMPTY -> {
                    // The error is set on the address-name field and the field takes focus, so the
                    // user sees which input to fix.
                    fragment.requireView().findViewById<InstantAutoComplete>(R.id.addressName).setError(fragment.getString(R.string.address_name_is_empty))
                    fragment.requireView().findViewById<InstantAutoComplete>(R.id.addressName).requestFocus()
                }
                MainScreenViewModel.State.ADDRESS_NAME_NOT_UNIQUE -> {
                    // Same handling as the empty-name case, with a different message.
                    fragment.requireView().findViewById<InstantAutoComplete>(R.id.addressName).setError(fragment.getString(R.string.address_name_not_unique))
                    fragment.requireView().findViewById<InstantAutoComplete>(R.id.addressName).requestFocus()
                }
                MainScreenViewModel.State.ADDRESS_INCORRECT -> {
                    fragment.showAddressIncorrect()
                }
                MainScreenViewModel.State.HOUSE_NUMBER_INCORRECT -> fragment.showHouseNumberIncorrect()
                MainScreenViewModel.State.CLEAR_BASKET_DIALOG -> {
                    // The context!! throws if the fragment is detached; the dialog subscription is
                    // disposed when the fragment reaches ON_STOP.
                    ObservableDialogs.dialogYesNo(fragment.context!!,
                            fragment.getString(R.string.pizzahut),
                            fragment.getString(R.string.basket_clear_message),
                            fragment.getString(R.string.ok),
                            fragment.getString(R.string.cancel)).bindUntilEvent(fragment, Lifecycle.Event.ON_STOP)
                            .subscribe(NewOrderConsumer(this))
                }

                else -> {
                }
            }
        }
    }

}
