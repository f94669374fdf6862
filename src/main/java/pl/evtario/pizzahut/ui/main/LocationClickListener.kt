/*
 * Handles a click on the location control. It shows the loading indicator, waits until the
 * fragment is resumed, then tries to read the device location. With a location, it stores it in
 * the view model, fetches the restaurant list and picks the nearest restaurant offering takeaway,
 * asking through a yes/no dialog before a switch that would clear the basket; it also records
 * analytics events. Without a location, it clears the current address and shows the takeaway
 * address view with no address set.
 */
package pl.evtario.pizzahut.ui.main

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.model.LatLng
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.RestaurantInfo
import pl.evtario.pizzahut.ext.getLocation
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.getString
import pl.evtario.pizzahut.util.showNetworkError

class LocationClickListener(private val fragment: MainFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.loadingLayout.showLoading()
        // launchWhenResumed suspends the block while the fragment is not resumed, so the location
        // is read only in the resumed state, and the coroutine is cancelled when the fragment's
        // lifecycle is destroyed.
        fragment.lifecycleScope.launchWhenResumed {
            // A null location falls through to the run block below; the spinner shown above is
            // hidden on both paths.
            fragment.getLocation()?.let { location ->
                fragment.viewModel.setUserLocation(location)

                // The subscription is tied to the fragment's view lifecycle, so each
                // loading/content/error value reaches the consumer below only while the view is
                // alive.
                fragment.viewModel.fetchRestaurantList()
                    .bindToLifecycle(fragment.viewLifecycleOwner)
                    .subscribe(object : Consumer<Lce<List<RestaurantInfo>>> {
                        override fun accept(lce: Lce<List<RestaurantInfo>>) {
                            val data = lce.data
                            // Data is checked first, so the error branch runs only when the result
                            // carries no data.
                            if (data != null) {
                                // nearest restaurant offering takeaway
                                val restaurant = data
                                    .filter { it.takeaway }
                                    .sortedBy {
                                        // The sort is by distance from the user's current
                                        // location; firstOrNull() gives null when no
                                        // restaurant offers takeaway.
                                        it.getDistance(LatLng(location.latitude, location.longitude))
                                    }
                                    .firstOrNull() ?: run {
                                        // This return leaves accept, not only the run block: with
                                        // no takeaway restaurant the spinner is hidden and nothing
                                        // is set.
                                        fragment.loadingLayout.hideLoading()
                                        return
                                    }
                                // There are three cases. If this is already the current takeaway
                                // restaurant, it is set without asking. If switching needs the
                                // basket cleared, the user is asked first. Otherwise it is set
                                // directly. The same location, id, TAKEAWAY and false arguments
                                // are passed on each path.
                                if (fragment.viewModel.isSameRestaurant(restaurant.id, DeliveryType.TAKEAWAY)) {
                                    fragment.setCurrentAddressAndRestaurant(
                                        location,
                                        restaurant.id,
                                        DeliveryType.TAKEAWAY,
                                        false
                                    )
                                } else if (fragment.viewModel.shouldShowBasketClearDialog(restaurant.id, DeliveryType.TAKEAWAY)) {
                                    // Only a true answer sets the restaurant, and the dialog
                                    // subscription ends at the view's ON_STOP.
                                    ObservableDialogs
                                        .dialogYesNo(
                                            fragment.requireContext(),
                                            getString(R.string.pizzahut),
                                            getString(R.string.basket_clear_message),
                                            getString(R.string.ok),
                                            getString(R.string.cancel)
                                        )
                                        .bindUntilEvent(
                                            fragment.viewLifecycleOwner,
                                            Lifecycle.Event.ON_STOP
                                        )
                                        .subscribe(object : Consumer<Boolean> {
                                            override fun accept(confirmed: Boolean) {
                                                if (confirmed) {
                                                    fragment.setCurrentAddressAndRestaurant(
                                                        location,
                                                        restaurant.id,
                                                        DeliveryType.TAKEAWAY,
                                                        false
                                                    )
                                                }
                                            }
                                        })
                                } else {
                                    fragment.setCurrentAddressAndRestaurant(
                                        location,
                                        restaurant.id,
                                        DeliveryType.TAKEAWAY,
                                        false
                                    )
                                }
                                // This runs straight after the dialog is shown, so the spinner
                                // disappears before the user answers.
                                fragment.loadingLayout.hideLoading()
                            } else if (!lce.isLoading && lce.isError) {
                                // A result with no data that is still loading, or is not an error,
                                // changes nothing here.
                                fragment.loadingLayout.hideLoading()
                                showNetworkError(fragment, lce.requireError.localizedMessage)
                            }
                        }
                    })

                // These analytics calls run whenever a location was obtained, whatever restaurant
                // result the fetch later gives.
                QuamerioWrapper.trackEvent("allow_localization_clicked")
                QuamerioWrapper.userEditCustomValue("user_allowed_localization", true)
            } ?: run {
                // Without a location, any stored address is cleared, and the navigation, when
                // present, shows the takeaway address view marked as unset.
                fragment.loadingLayout.hideLoading()
                fragment.viewModel.clearCurrentAddress()
                fragment.navigation?.showSingleStringAddress(
                    deliveryType = DeliveryType.TAKEAWAY,
                    addressIsSet = false
                )
            }
        }
    }
}
