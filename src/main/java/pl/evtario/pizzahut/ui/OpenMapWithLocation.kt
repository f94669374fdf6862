/*
 * Gets the user's location and opens the restaurants map. With a fix, the location goes to the map
 * and the grant is tracked; otherwise the map opens without it.
 */
package pl.evtario.pizzahut.ui

import android.os.Handler
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.view.LoadingLayout
import timber.log.Timber

suspend fun MainActivity.openMapWithLocationCoroutine() {
    val location = getLocation()
    if (location != null) {
        findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
        showRestaurantsMap(userLocation = location)
        QuamerioWrapper.trackEvent("allow_localization_clicked")
        QuamerioWrapper.userEditCustomValue("user_allowed_localization", true)
        Timber.d("get location: $location")
    } else {
        findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
        // Posting defers the map call to a later turn of the current thread's looper.
        Handler().post { showRestaurantsMap() }
    }
}
