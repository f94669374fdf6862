/*
 * Handles a Boolean result: it always logs it, and on true shows the fragment's loading overlay,
 * then asks the fragment to show the outside-delivery location.
 */
package pl.evtario.pizzahut.ui.main

import androidx.lifecycle.lifecycleScope
import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.view.LoadingLayout
import timber.log.Timber

internal class OutsideDeliveryConfirmConsumer(
    private val fragment: DeliveryAddressFragment
) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        Timber.d("result $t")
        if (t) {
            // The view!! call throws if the fragment has no view when the result arrives.
            fragment.view!!.findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
            // This call is put off until the fragment's lifecycle reaches at least RESUMED.
            fragment.lifecycleScope.launchWhenResumed { fragment.showAddressOutsideDeliveryLocation() }
        }
    }
}
