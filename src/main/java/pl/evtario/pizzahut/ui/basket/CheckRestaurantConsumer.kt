/*
 * Reacts to each state of a restaurant check. While the check runs, it shows the loading overlay.
 * On error, it hides the overlay and opens a non-cancelable retry/cancel dialog, and
 * CheckRestaurantYesConsumer handles the answer. Any other state, including null, just hides the
 * overlay.
 */
package pl.evtario.pizzahut.ui.basket

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import io.reactivex.functions.Consumer

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.Restaurant
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.view.LoadingLayout

class CheckRestaurantConsumer(private val fragment: BasketSummaryFragment) : Consumer<Lce<Restaurant>> {
    override fun accept(it: Lce<Restaurant>?) {
        // The loading branch is checked first, so a value flagged as both loading and error is
        // treated as loading.
        when {
            it != null && it.isLoading -> fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
            it?.isError == true -> {
                fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()

                // The dialog subscription is tied to the fragment's view lifecycle, not to the
                // fragment itself.
                ObservableDialogs.dialogYesNoError(fragment.requireContext(), message = it.requireError.string, yesText = fragment.getString(R.string.retry), noText = fragment.getString(R.string.cancel), cancelable = false)
                    .bindToLifecycle(fragment.viewLifecycleOwner)
                    .subscribe(CheckRestaurantYesConsumer(fragment))
            }
            else -> {
                fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
            }
        }
    }
}
