/*
 * Adds a suspending step to the restaurant list fragment that gets the device location and, when
 * there is one, reverse-geocodes it through the view model. The geocode stream is bound to the
 * view lifecycle until ON_STOP. While it reports loading, the loading layout is shown. Once it
 * finishes, a found address goes to onAddressClick as if the user picked it, and an empty result
 * shows an error toast.
 */
package pl.evtario.pizzahut.ui.restaurants

import android.location.Location
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.ext.getLocation
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.view.LoadingLayout
import timber.log.Timber

internal suspend fun RestaurantsListFragment.requestUserLocationAction() {
    val location: Location? = getLocation()

    if (location != null) {
        // Reverse-geocode the user's position and treat the result as a picked address
        viewModel.geoCode(location.longitude, location.latitude)
                    .bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_STOP)
                    .subscribe { address: Lce<ApiAddress> ->

                        Timber.d("geocode response: $address")
                        // Lce emissions can arrive several times, so the loading layout is toggled
                        // on each one rather than once.
                        if (address.isLoading) {
                            view!!.findViewById<LoadingLayout>(R.id.loadingLayout)?.showLoading()
                        } else {
                            view!!.findViewById<LoadingLayout>(R.id.loadingLayout)?.hideLoading()

                            if (address.data != null) {
                                onAddressClick(address.data)
                            } else {
                                Toast.makeText(context, R.string.error_address_not_found, Toast.LENGTH_LONG).show()
                            }
                        }
                    }

        // These analytics calls run right after subscribing, so they are recorded whether or not
        // geocoding later finds an address.
        QuamerioWrapper.trackEvent("allow_localization_clicked")
        QuamerioWrapper.userEditCustomValue("user_allowed_localization", true)
        Timber.d("get location: $location")
    } else {
        // Without a location nothing is geocoded, so the loading layout is hidden here instead of
        // in the subscriber.
        view!!.findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
    }
}
