/*
 * Reacts to each state of loading the full product configuration. Loading shows the overlay. An
 * error hides the overlay and opens a retry/cancel dialog, whose answer goes to
 * LoadFullConfigRetryConsumer. Any other state hides the overlay and shows the product list.
 */
package pl.evtario.pizzahut.ui.product

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.ProductObject
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.view.LoadingLayout

class LoadFullConfigConsumer(val fragment: ProductDetailsScreenFragment)
    : Consumer<Lce<ProductObject>> {
    override fun accept(lce: Lce<ProductObject>) {
        // Loading is checked before error, so a state flagged as both is handled as loading.
        when {
            lce.isLoading -> {
                fragment.view!!.findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
            }
            lce.isError -> {
                fragment.view!!.findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                ObservableDialogs.dialogYesNoError(fragment.requireContext(),
                    message = lce.message,
                    yesText = fragment.getString(R.string.retry),
                    noText = fragment.getString(R.string.cancel))
                    .bindToLifecycle(fragment.viewLifecycleOwner)
                    .subscribe(LoadFullConfigRetryConsumer(this))
            }
            else -> {
                // The product object is not read here; this branch only switches the overlay off
                // and the list on.
                fragment.view!!.findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                fragment.view!!.findViewById<RecyclerView>(R.id.productDetailsRecycler).visibility = View.VISIBLE
            }
        }
    }

}
