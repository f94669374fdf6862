/*
 * Requests the device location, then always hides loading and opens the takeaway-only restaurant
 * list. Only a found location is tracked in analytics and logged. Its value is not used further.
 */
package pl.evtario.pizzahut.ui.main

import android.os.Handler
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.ext.getLocation
import timber.log.Timber

internal suspend fun MainFragment.openRestaurantListWithLocationCoroutine() {
    getLocation()?.let { loc ->
        loadingLayout.hideLoading()
        navigation?.showRestaurantListScreen(onlyTakeaway = true)
        QuamerioWrapper.trackEvent("allow_localization_clicked")
        QuamerioWrapper.userEditCustomValue("user_allowed_localization", true)
        Timber.d("get location: " + loc)
    } ?: run {
        loadingLayout.hideLoading()
        // Without a location, navigation is deferred by posting it to this thread's looper.
        Handler().post {
            navigation?.showRestaurantListScreen(onlyTakeaway = true)
        }
    }
}
