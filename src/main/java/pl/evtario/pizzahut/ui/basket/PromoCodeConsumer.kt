/*
 * Reacts to each state of a promo code request. While the request runs, it shows the loading
 * overlay. On failure, it hides the overlay and shows a network error. On success with a product,
 * it shows an OK dialog naming that product, and PromoCodeScrollConsumer then scrolls the list.
 */
package pl.evtario.pizzahut.ui.basket

import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.functions.Consumer

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.PromoCodeResponse
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.view.LoadingLayout

class PromoCodeConsumer(private val fragment: BasketSummaryFragment) : Consumer<Lce<PromoCodeResponse>> {
    override fun accept(it: Lce<PromoCodeResponse>?) {
        when {
            it != null && it.isLoading -> fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
            it?.isError == true -> {
                fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                fragment.showNetworkError(it.message)
            }
            else -> {
                fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                // A success with no data or no product only hides the overlay and shows no dialog.
                it?.data?.product?.let {
                    // The dialog takes its context from the overlay view, and its subscription is
                    // bound to that view's lifecycle.
                    ObservableDialogs.dialogOk(fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).context, message = fragment.getString(R.string.promo_product_added_to_basket, it.name))
                        .bindToLifecycle(fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout))
                        .subscribe(PromoCodeScrollConsumer(fragment))
                }
            }
        }
    }
}
