/*
 * Acts on the user's answer to an extended-time dialog for the fragment held by
 * ConfirmAddressConsumer. WAIT_LONGER hands the outer forceSetAddress flag to the delivery-address
 * callback. TAKE_AWAY fetches the location, hides the loading layout and opens a takeaway-only
 * restaurants map. Any other value, including null, does nothing.
 */
package pl.evtario.pizzahut.ui.main

import android.os.Handler

import androidx.lifecycle.lifecycleScope

import io.reactivex.functions.Consumer

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.ext.getLocation
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.view.LoadingLayout

import timber.log.Timber

internal class TimeSelectionConsumer(private val outer: ConfirmAddressConsumer) : Consumer<ObservableDialogs.ExtendedTimeSelection> {
  override fun accept(it: ObservableDialogs.ExtendedTimeSelection?) {
    when (it) {
        
      ObservableDialogs.ExtendedTimeSelection.WAIT_LONGER -> outer.fragment.callback.onDeliveryAddressSelected(outer.forceSetAddress)
      ObservableDialogs.ExtendedTimeSelection.TAKE_AWAY -> {
        // The location lookup runs only while the fragment is resumed, so view and callback access
        // follow its lifecycle.
        outer.fragment.lifecycleScope.launchWhenResumed {
          val location = outer.fragment.getLocation()
          if (location != null) {
            outer.fragment.view!!.findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
            outer.fragment.callback.showRestaurantsMap(onlyTakeaway = true, userLocation = location)
            // Analytics events are sent only when a location was obtained.
            QuamerioWrapper.trackEvent("allow_localization_clicked")
            QuamerioWrapper.userEditCustomValue("user_allowed_localization", true)
            Timber.d("get location: $location")
          } else {
            outer.fragment.view!!.findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
            // Without a location, the map opens through a message posted on the current thread's
            // looper, not directly.
            Handler().post { outer.fragment.callback.showRestaurantsMap(onlyTakeaway = true, userLocation = null) }
          }
        }
      }
    }
  }
}
