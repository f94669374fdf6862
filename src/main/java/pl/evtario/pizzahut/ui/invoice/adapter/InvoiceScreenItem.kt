/*
 * Pairs an invoice with its list placement, which sets the row's card background.
 */
package pl.evtario.pizzahut.ui.invoice.adapter

import pl.evtario.pizzahut.api.Invoice
import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

data class InvoiceScreenItem(
    val invoice: Invoice,
    val placement: RecyclerItemPlacement
)
