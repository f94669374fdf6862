/*
 * Picks the dine-in restaurant nearest to a given location from a loading/content/error result and
 * makes it the fragment's current restaurant. If it is already the current dine-in restaurant, it
 * is set straight away. If switching would need the basket cleared, a yes/no dialog asks first. In
 * any other case it is set directly. The loading indicator is hidden once data arrives, or when a
 * finished load reports an error, which also shows a network error message.
 */
package pl.evtario.pizzahut.ui.main

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import androidx.lifecycle.Lifecycle
import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.RestaurantInfo
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.getString
import pl.evtario.pizzahut.util.showNetworkError

class DineInRestaurantConsumer(
    private val location: Location,
    private val fragment: MainFragment
) : Consumer<Lce<List<RestaurantInfo>>> {
    override fun accept(lce: Lce<List<RestaurantInfo>>) {
        val data = lce.data
        // Data is checked first, so the error branch runs only when the result carries no data.
        if (data != null) {
            // nearest restaurant offering dine-in
            val restaurant = data
                .filter { it.dineIn }
                .sortedBy {
                    // The sort is by distance from location. firstOrNull() gives null
                    // when no restaurant offers dine-in.
                    it.getDistance(LatLng(location.latitude, location.longitude))
                }
                .firstOrNull()
            // With no dine-in restaurant the spinner is hidden and nothing is set.
            if (restaurant == null) {
                fragment.loadingLayout.hideLoading()
                return
            }
            if (fragment.viewModel.isSameRestaurant(restaurant.id, DeliveryType.DINE_IN)) {
                fragment.setCurrentAddressAndRestaurant(
                    location,
                    restaurant.id,
                    DeliveryType.DINE_IN,
                    false
                )
            } else if (fragment.viewModel.shouldShowBasketClearDialog(restaurant.id, DeliveryType.DINE_IN)) {
                // Only a true answer sets the restaurant, and the subscription ends at the view's
                // ON_STOP, so an answer given later is ignored.
                ObservableDialogs
                    .dialogYesNo(
                        fragment.requireContext(),
                        getString(R.string.pizzahut),
                        getString(R.string.basket_clear_message),
                        getString(R.string.ok),
                        getString(R.string.cancel)
                    )
                    .bindUntilEvent(fragment.viewLifecycleOwner, Lifecycle.Event.ON_STOP)
                    .subscribe(object : Consumer<Boolean> {
                        override fun accept(confirmed: Boolean) {
                            if (confirmed) {
                                fragment.setCurrentAddressAndRestaurant(
                                    location,
                                    restaurant.id,
                                    DeliveryType.DINE_IN,
                                    false
                                )
                            }
                        }
                    })
            } else {
                fragment.setCurrentAddressAndRestaurant(
                    location,
                    restaurant.id,
                    DeliveryType.DINE_IN,
                    false
                )
            }
            // This runs on every data path, including straight after the dialog is shown, so the
            // spinner is gone before the user answers.
            fragment.loadingLayout.hideLoading()
        } else if (!lce.isLoading && lce.isError) {
            // A result with no data that is still loading, or is not an error, changes nothing and
            // leaves the spinner showing.
            fragment.loadingLayout.hideLoading()
            showNetworkError(fragment, lce.requireError.localizedMessage)
        }
    }
}
