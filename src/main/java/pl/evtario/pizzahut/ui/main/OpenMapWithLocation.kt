/*
 * Requests the device location. With one, it hides loading, opens the restaurants map at that
 * location with the address marked as set, and records analytics. Without one, it switches
 * restaurants to takeaway only and opens the list.
 */
package pl.evtario.pizzahut.ui.main

import android.os.Handler
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.ext.getLocation
import timber.log.Timber

internal suspend fun MainFragment.openMapWithLocationCoroutine() {
    getLocation()?.let { loc ->
        loadingLayout.hideLoading()
        navigation?.showRestaurantsMap(userLocation = loc, addressIsSet = true)
        QuamerioWrapper.trackEvent("allow_localization_clicked")
        QuamerioWrapper.userEditCustomValue("user_allowed_localization", true)
        Timber.d("get location: " + loc)
    } ?: run {
        loadingLayout.hideLoading()
        // Both steps are posted to this thread's looper, so they run after the current step
        // finishes.
        Handler().post {
            restaurantsViewModel.setOnlyTakeaway()
            navigation?.showRestaurantListScreen()
        }
    }
}
