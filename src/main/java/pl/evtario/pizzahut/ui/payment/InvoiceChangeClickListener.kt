/*
 * Opens the invoices list screen when the user wants to change the invoice data; if navigation is
 * null, nothing happens.
 */
package pl.evtario.pizzahut.ui.payment

import android.view.View

internal class InvoiceChangeClickListener(
    private val parent: PaymentStateConsumer
) : View.OnClickListener {
    override fun onClick(v: View?) {
        parent.fragment.navigation?.showInvoicesListScreen(true)
    }
}
