/*
 * Reacts to each state of a user profile load. While the load runs, it shows the loading overlay.
 * On error, it hides the overlay and opens a cancelable retry/cancel dialog, and
 * LoadProfileYesConsumer handles the answer. On success, it stores the profile's agreements and a
 * Customer built from its name, phone and email in the restaurant repository, then opens the
 * payment screen.
 */
package pl.evtario.pizzahut.ui.basket

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import io.reactivex.functions.Consumer

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.Customer
import pl.evtario.pizzahut.api.UserProfile
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.view.LoadingLayout

class LoadProfileConsumer(private val fragment: BasketSummaryFragment) : Consumer<Lce<UserProfile>> {
    override fun accept(it: Lce<UserProfile>?) {
        when {
            it != null && it.isLoading -> fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
            it?.isError == true -> {
                fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()

                // Unlike the restaurant check dialog, this one is bound to the fragment's own
                // lifecycle rather than its view's, and it can be cancelled.
                ObservableDialogs.dialogYesNoError(fragment.requireContext(), message = it.message, yesText = fragment.getString(R.string.retry), noText = fragment.getString(R.string.cancel))
                    .bindToLifecycle(fragment)
                    .subscribe(LoadProfileYesConsumer(fragment))
            }
            else -> {
                fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                // A null value, or one without data, only hides the overlay and stays on this
                // screen.
                it?.data?.let {
                    fragment.viewModel.restaurantRepository.setAgreements(it.agreements)
                    fragment.viewModel.restaurantRepository.setCustomer(Customer(it.firstName, it.phoneNo, it.emailAddress))
                    fragment.navigation?.showPaymentScreen()
                }
            }
        }
    }
}
