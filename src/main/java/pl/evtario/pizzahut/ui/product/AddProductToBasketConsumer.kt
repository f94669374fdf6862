/*
 * Reacts to each state of adding a product to the basket by driving the loading overlay and then
 * choosing the next screen. A loading state shows the overlay. An error hides it and shows a
 * network error. A state with data hides it and branches: if the data holds ids, the details
 * screen closes and a popup opens. Otherwise a dialog opens, an OK dialog in edit mode or a
 * two-choice dialog elsewhere. Its answer goes to a companion consumer, which reaches the fragment
 * through the public fragment field.
 */
package pl.evtario.pizzahut.ui.product

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.repository.ProductPopupData
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.isNullOrEmpty
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.view.LoadingLayout
import timber.log.Timber

class AddProductToBasketConsumer(val fragment: ProductDetailsScreenFragment,
                                 private val inEditProductMode: Boolean) : Consumer<Lce<ProductPopupData>> {
    /**
     * The branches are checked in order, so a state flagged as loading is treated as loading even
     * if it also holds data or an error; a state with none of the three does nothing.
     */
    override fun accept(lce: Lce<ProductPopupData>) {
        when {
            lce.isLoading -> {
                fragment.view!!.findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
            }
            lce.isError -> {
                fragment.view!!.findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                fragment.showNetworkError(lce.message)
            }
            lce.data != null -> {
                fragment.view!!.findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()

                Timber.d("products: ${lce.data}")

                when {
                    lce.data.ids.isNotEmpty() -> {
                        fragment.navigation?.closeProductDetailsScreen()

                        // Only the first id is passed on, so for ids [7, 9] the popup receives
                        // [7].
                        val ids = if (lce.data.ids.isNullOrEmpty()) listOf() else listOf(lce.data.ids.first())
                        // The basket position uuid is derived from the view model's current basket
                        // position value, read once at this moment.
                        fragment.navigation?.showProductPopupScreen(ids,
                            fragment.viewModel.getBasketPositionActualUuid(fragment.viewModel.basketPositionObservable.value), lce.data.isExtras)
                    }
                    inEditProductMode -> {
                        // In edit mode a single OK dialog is shown; its consumer then closes the
                        // details screen and opens the basket summary.
                        ObservableDialogs.dialogOk(fragment.requireContext(),
                            message = fragment.getString(R.string.no_upsell_dialog_title))
                            .bindToLifecycle(fragment.viewLifecycleOwner)
                            .subscribe(AddProductToBasketOkConsumer(this))
                    }
                    else -> {
                        // This dialog is bound to the fragment's own lifecycle, while the OK
                        // dialog above is bound to the fragment's view lifecycle owner.
                        ObservableDialogs.dialogYesNo(
                            fragment.requireContext()
                            , fragment.getString(R.string.no_upsell_dialog_title)
                            , ""
                            , fragment.getString(R.string.continue_shopping)
                            , fragment.getString(R.string.goto_basket)
                            , false
                        ).bindToLifecycle(fragment)
                            .subscribe(AddProductToBasketYesNoConsumer(this))
                    }
                }
            }
        }
    }
}
