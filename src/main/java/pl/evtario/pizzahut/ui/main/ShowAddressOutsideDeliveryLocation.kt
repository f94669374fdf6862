/*
 * A suspending fragment extension that waits for the device location and hides the loading layout
 * whether or not a location is found. It opens the restaurants map only when a location is
 * available.
 */
package pl.evtario.pizzahut.ui.main

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ext.getLocation
import pl.evtario.pizzahut.view.LoadingLayout

suspend fun DeliveryAddressFragment.showAddressOutsideDeliveryLocation() {
    getLocation()?.let {
        requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
        navigation?.showRestaurantsMap(null, it, true)
    } ?: requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
}
