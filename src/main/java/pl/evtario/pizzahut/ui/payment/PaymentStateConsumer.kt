/*
 * Renders each PaymentScreenState onto PaymentFragment. It marks the selected payment type, shows
 * the PayU widget only for PAYU, syncs the invoice checkbox and invoice box, and refreshes the
 * next button. On a PayU error it hides the loader, shows a message and clears the error in the
 * view model. When the state is finished, it resets the order flag and state and opens the order
 * status screen.
 */
package pl.evtario.pizzahut.ui.payment

import io.reactivex.functions.Consumer

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.showNetworkError

import timber.log.Timber

internal class PaymentStateConsumer(val fragment: PaymentFragment) : Consumer<PaymentScreenState> {
    override fun accept(screenState: PaymentScreenState) {
        Timber.e("screen state: $screenState")
        fragment.checkMethod(screenState.paymentType)

        // ------------- INVOICE -----------
        fragment.payUWidget.visible(screenState.paymentType == PaymentTypeView.PAYU)
        fragment.invoice.isChecked = screenState.isInvoiceChecked
        // The invoice info text is shown only while the invoice checkbox is unchecked.
        fragment.paymentInvoiceInfo.visible(!screenState.isInvoiceChecked)
        if (screenState.invoiceData != null) {
            fragment.paymentInvoiceBox.visible(true)
            fragment.paymentInvoiceCompanyName.text = screenState.invoiceData?.companyName
            fragment.paymentInvoiceChange.setOnClickListener(InvoiceChangeClickListener(this))
        } else {
            fragment.paymentInvoiceBox.visible(false)
        }

        fragment.updateNextButton()

        if (screenState.payUError) {
            fragment.loadingLayout.hideLoading()
            val msg = fragment.getString(R.string.error_payu)
            showNetworkError(fragment, msg)
            fragment.paymentViewModel.clearError()
        }

        if (screenState.finish) {
            fragment.hideKeyboard()
            fragment.paymentViewModel.orderRepository.recreatedOrderState = false
            fragment.paymentViewModel.clearState()
            fragment.navigation?.showOrderStatus(null, false)
        }
    }
}
