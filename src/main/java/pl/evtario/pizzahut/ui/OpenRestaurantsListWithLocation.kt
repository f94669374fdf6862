/*
 * Gets the device location while an optional loading overlay is shown. If a location comes back,
 * it records analytics, sets the current address from that location and opens the restaurants map
 * with the address marked as set. Without a location, it hands off to OpenRestaurantsListRunnable.
 */
package pl.evtario.pizzahut.ui

import android.os.Handler
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.view.LoadingLayout
import timber.log.Timber

class OpenRestaurantsListWithLocation(private val activity: MainActivity, private val fragmentLoadingLayout: LoadingLayout?) {

    /**
     * Must be called from a coroutine because it suspends; the overlay is hidden on both branches
     * before any navigation happens.
     */
    suspend fun invokeSuspend() {
        fragmentLoadingLayout?.showLoading()
        Timber.e("openRestaurantsListWithLocation 2")
        val location = activity.getLocation()
        if (location != null) {
            fragmentLoadingLayout?.hideLoading()
            Timber.e("openRestaurantsListWithLocation 3")
            QuamerioWrapper.trackEvent("allow_localization_clicked")
            QuamerioWrapper.userEditCustomValue("user_allowed_localization", true)
            activity.setCurrentAddressFromLocation(location)
            activity.showRestaurantsMap(userLocation = location, addressIsSet = true)
            location.let { Timber.d("get location: $it") }
        } else {
            fragmentLoadingLayout?.hideLoading()
            // Handler() binds to the current thread's looper, so the fallback runs on a later pass
            // of that loop rather than inline.
            Handler().post(OpenRestaurantsListRunnable(activity))
        }
    }
}
