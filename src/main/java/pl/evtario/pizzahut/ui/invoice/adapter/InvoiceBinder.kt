/*
 * Binds an InvoiceScreenItem to a list_item_invoice row. The card background comes from the item's
 * placement, and the company name and address come from its invoice. Row, edit and remove taps are
 * passed to the matching constructor callback along with the bound item.
 */
package pl.evtario.pizzahut.ui.invoice.adapter

import com.hftopfo.genericadapter.GenericViewBinder

import kotlinx.android.synthetic.main.list_item_invoice.view.*

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement
import pl.evtario.pizzahut.util.setBackgroundResource

class InvoiceBinder(
    val onItemClicked: (InvoiceScreenItem) -> Unit,
    val onEditClicked: (InvoiceScreenItem) -> Unit,
    val onRemoveClicked: (InvoiceScreenItem) -> Unit
) :
    GenericViewBinder<InvoiceScreenItem>(
        R.layout.list_item_invoice,
        InvoiceScreenItem::class,
        { holder, data ->

            holder.itemView.apply {
                // SINGLE and NONE share the full rounded card, while TOP, MIDDLE and BOTTOM use
                // the edge-specific pieces that join into one stacked card.
                setBackgroundResource(this, when (data.placement) {
                    RecyclerItemPlacement.TOP -> R.drawable.list_card_top
                    RecyclerItemPlacement.MIDDLE -> R.drawable.list_card_middle
                    RecyclerItemPlacement.BOTTOM -> R.drawable.list_card_bottom
                    RecyclerItemPlacement.SINGLE, RecyclerItemPlacement.NONE -> R.drawable.list_card
                })

                invoiceItemName.text = data.invoice.companyName

                invoiceItemAddress.text = data.invoice.address

                // Listeners are set again on every bind, which replaces the old ones, so a
                // recycled row reports the item it shows now.
                invoiceItemRemove.setOnClickListener {
                    onRemoveClicked.invoke(data)
                }

                invoiceItemEdit.setOnClickListener {
                    onEditClicked.invoke(data)
                }

                setOnClickListener {
                    onItemClicked.invoke(data)
                }

            }

        }
    )
