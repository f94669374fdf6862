/*
 * On click, a loading indicator is shown, and the device location is requested once the fragment
 * is resumed. With a location, it is stored, the restaurant list is fetched and passed to a
 * DineInRestaurantConsumer holding the location and fragment, and analytics are recorded. Without
 * one, the current address is cleared and dine-in address entry opens.
 */
package pl.evtario.pizzahut.ui.main

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.ext.getLocation

internal class LocationClickListener(
    private val fragment: MainFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.loadingLayout.showLoading()
        fragment.lifecycleScope.launchWhenResumed {
            val location = fragment.getLocation()
            if (location != null) {
                fragment.viewModel.setUserLocation(location)
                fragment.viewModel
                    .fetchRestaurantList()
                    .bindToLifecycle(fragment.viewLifecycleOwner)
                    .subscribe(DineInRestaurantConsumer(location, fragment))
                QuamerioWrapper.trackEvent("allow_localization_clicked")
                QuamerioWrapper.userEditCustomValue("user_allowed_localization", true)
            } else {
                // No fetch follows on this path, so loading must be hidden here.
                fragment.loadingLayout.hideLoading()
                fragment.viewModel.clearCurrentAddress()
                fragment.navigation?.showSingleStringAddress(DeliveryType.DINE_IN, false)
            }
        }
    }
}
