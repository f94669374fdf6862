/*
 * Handles a tap on a restaurant row by checking the fragment's mode flags in order: delivery-only,
 * takeaway-only, dine-in, and otherwise restaurant details. For takeaway and dine-in, it compares
 * the tapped restaurant with the view model's current one. The same restaurant reopens the menu. A
 * different one either asks before the basket is cleared or sets the restaurant directly. Takeaway
 * also makes the repository's temporary address current and saves it as the last takeaway address.
 * All state it changes lives in the fragment and its view model.
 */
package pl.evtario.pizzahut.ui.restaurants

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.RestaurantInfo
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.getString
import timber.log.Timber

class RestaurantsListFragmentRestaurantClickListener(
        private val fragment: RestaurantsListFragment,
        private val holder: RecyclerView.ViewHolder,
        private val restaurant: RestaurantInfo
) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.hideKeyboard()

        // onlyDelivery and onlyTakeaway are compared with true, so null counts as false.
        // Delivery-only wins over takeaway-only when both are set, and it ignores which restaurant
        // was tapped, just calling closeUntilSingleString.
        if (fragment.onlyDelivery == true) {
            fragment.navigation?.closeUntilSingleString()
        } else if (fragment.onlyTakeaway == true) {
            // The cached menu is cleared before the menu screen is shown again for the same
            // takeaway restaurant.
            if (fragment.viewModel.isSameRestaurant(restaurant.id, DeliveryType.TAKEAWAY)) {
                fragment.viewModel.clearCachedMenu()
                // Address and new-order setup happen only for an empty basket, so reopening the
                // same restaurant keeps the existing basket and order.
                if (fragment.viewModel.isBasketEmpty()) {
                    fragment.viewModel.setCurrentAdress(fragment.viewModel.addressRepository.temporaryAddress)
                    Timber.e("viewModel.setCurrentAdress(viewModel.addressRepository.temporaryAddress)" + fragment.viewModel.addressRepository.temporaryAddress)
                    fragment.viewModel.saveLastAddress(fragment.viewModel.addressRepository.temporaryAddress, DeliveryType.TAKEAWAY)
                    fragment.viewModel.startNewOrder()
                }

                fragment.navigation?.showMenuScreen()

            } else if (fragment.viewModel.shouldShowBasketClearDialog(restaurant.id, DeliveryType.TAKEAWAY)) {
                // Switching restaurant clears the basket, so ask first
                ObservableDialogs.dialogYesNo(v.context,
                        getString(R.string.pizzahut),
                        getString(R.string.basket_clear_message),
                        getString(R.string.ok),
                        getString(R.string.cancel))
                        .bindUntilEvent(fragment, Lifecycle.Event.ON_STOP)
                        .subscribe {
                            // Only a true answer from the dialog sets the restaurant, passing true
                            // as its third argument, then stores the temporary address. Cancelling
                            // leaves both the restaurant and the address unchanged.
                            if (it) {
                                fragment.setRestaurant(restaurant.id, DeliveryType.TAKEAWAY, true)
                                fragment.viewModel.setCurrentAdress(fragment.viewModel.addressRepository.temporaryAddress)
                                fragment.viewModel.saveLastAddress(fragment.viewModel.addressRepository.temporaryAddress, DeliveryType.TAKEAWAY)
                            }
                        }

            } else {
                // No basket conflict here, so the address is stored first and setRestaurant is
                // then called with false as its third argument.
                fragment.viewModel.setCurrentAdress(fragment.viewModel.addressRepository.temporaryAddress)
                Timber.e("viewModel.setCurrentAdress(viewModel.addressRepository.temporaryAddress)" + fragment.viewModel.addressRepository.temporaryAddress)
                fragment.viewModel.saveLastAddress(fragment.viewModel.addressRepository.temporaryAddress, DeliveryType.TAKEAWAY)
                fragment.setRestaurant(restaurant.id, DeliveryType.TAKEAWAY, false)
            }
        } else if (fragment.isDineIn) {
            Timber.e("IS_DINE_IN")
            // Dine-in follows the takeaway branch but never sets or saves an address.
            if (fragment.viewModel.isSameRestaurant(restaurant.id, DeliveryType.DINE_IN)) {
                fragment.viewModel.clearCachedMenu()
                if (fragment.viewModel.isBasketEmpty()) {
                    fragment.viewModel.startNewOrder()
                }
                // isDineIn is passed along so the menu screen is opened in dine-in mode.
                fragment.navigation?.showMenuScreen(false, null, fragment.isDineIn, null)

            } else if (fragment.viewModel.shouldShowBasketClearDialog(restaurant.id, DeliveryType.DINE_IN)) {
                ObservableDialogs.dialogYesNo(fragment.requireContext(),
                        getString(R.string.pizzahut),
                        getString(R.string.basket_clear_message),
                        getString(R.string.ok),
                        getString(R.string.cancel))
                        .bindUntilEvent(fragment, Lifecycle.Event.ON_STOP)
                        .subscribe {
                            // A true answer sets the dine-in restaurant with true as its third
                            // argument. Any other answer does nothing.
                            if (it) {
                                fragment.setRestaurant(restaurant.id, DeliveryType.DINE_IN, true)
                            }
                        }

            } else {
                fragment.setRestaurant(restaurant.id, DeliveryType.DINE_IN, false)
            }
        } else {
            // No mode flag applies, so the details screen opens. A missing coordinate becomes 0.0,
            // for example null geoLat and geoLng give LatLng(0.0, 0.0).
            fragment.navigation?.showRestaurantDetails(restaurant.id, LatLng(restaurant.geoLat
                            ?: 0.0, restaurant.geoLng ?: 0.0))
        }
    }
}
