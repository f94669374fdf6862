/*
 * Binds an AddressScreenItem to a list row. It picks the card background from the item's
 * placement, fills in the name and address text, and wires the edit and remove icons to the
 * callbacks given to the constructor.
 */
package pl.evtario.pizzahut.ui.address.adapter

import android.widget.ImageView
import android.widget.TextView

import com.hftopfo.genericadapter.GenericViewBinder

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.getString
import pl.evtario.pizzahut.util.setBackgroundResource
import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

class AddressBinder(private val onEditClicked: (AddressScreenItem) -> Unit,
                    private val onRemoveClicked: (AddressScreenItem) -> Unit) : GenericViewBinder<AddressScreenItem>(
        layoutId = R.layout.list_item_invoice,
        dataClass = AddressScreenItem::class,
        onBind = { holder, data ->
            holder.itemView.setBackgroundResource(when (data.placement) {
                // TOP, MIDDLE and BOTTOM get joined card shapes, while SINGLE and NONE share the
                // plain card, so every placement has a background.
                RecyclerItemPlacement.TOP -> R.drawable.list_card_top
                RecyclerItemPlacement.MIDDLE -> R.drawable.list_card_middle
                RecyclerItemPlacement.BOTTOM -> R.drawable.list_card_bottom
                RecyclerItemPlacement.SINGLE, RecyclerItemPlacement.NONE -> R.drawable.list_card
            })

            holder.itemView.findViewById<TextView>(R.id.invoiceItemName)
                    .text = data.address.formatAddressName(getString(R.string.default_label))
            holder.itemView.findViewById<TextView>(R.id.invoiceItemAddress)
                    .text = data.address.formatUserAddress()

            holder.itemView.findViewById<ImageView>(R.id.invoiceItemRemove)
                    .setOnClickListener {
                        // Listeners are set again on every bind, so a recycled row passes the item
                        // it currently shows, not an earlier one.
                        onRemoveClicked.invoke(data)
                    }

            holder.itemView.findViewById<ImageView>(R.id.invoiceItemEdit)
                    .setOnClickListener {
                        onEditClicked.invoke(data)
                    }
        }
)
