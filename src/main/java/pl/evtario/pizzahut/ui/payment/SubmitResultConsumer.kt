/*
 * Handles each loading, error or success result of an order submission started by
 * SubmitOrderClickListener. Loading shows the loader. An error clears submittingOrder, refreshes
 * the next button, hides the loader and shows the message. Success clears submittingOrder, hides
 * the loader and, depending on the returned data, starts a PayU payment or shows a confirmation
 * warning.
 */
package pl.evtario.pizzahut.ui.payment

import io.reactivex.functions.Consumer

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.showNetworkError

import timber.log.Timber

internal class SubmitResultConsumer(
    private val parent: SubmitOrderClickListener
) : Consumer<Lce<PaymentViewModel.SubmitResult>> {
    override fun accept(submitResult: Lce<PaymentViewModel.SubmitResult>) {
        Timber.d("submitOrder: $submitResult")
        when {
            submitResult.isLoading -> parent.fragment.loadingLayout.showLoading()
            submitResult.isError -> {
                parent.fragment.submittingOrder = false
                parent.fragment.updateNextButton()
                parent.fragment.loadingLayout.hideLoading()
                showNetworkError(parent.fragment, submitResult.message)
            }
            else -> {
                parent.fragment.submittingOrder = false
                parent.fragment.loadingLayout.hideLoading()

                val submitResultData = submitResult.data
                // The branches are checked in order, so a PayU result starts the payment and never
                // shows the extra confirmation dialog. Null data, or data with neither flag set,
                // leads to no further action.
                when {
                    submitResultData != null && submitResultData.isPayU -> parent.fragment
                        .startPayUPayment(submitResultData.uuid)
                    submitResultData != null && submitResultData.shouldShowExtraConfirmationWarning -> {
                        ObservableDialogs.dialogOk(
                            parent.fragment.requireContext(),
                            message = parent.fragment.getString(R.string.order_extra_confirmation_message)
                        ).subscribe()
                    }
                }
            }
        }
    }
}
