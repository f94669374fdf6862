/*
 * Binds an address hint row by showing its name and description. Tapping the row passes that row's
 * address to the supplied callback.
 */
package pl.evtario.pizzahut.ui.address.adapter

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hftopfo.genericadapter.GenericViewBinder

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.ApiAddress

class SingleStringAddressBinder(private val onAddressClicked: (ApiAddress) -> Unit) : GenericViewBinder<AddressHintScreenItem>(
    R.layout.list_item_single_string_address,
    AddressHintScreenItem::class,
    { holder, data ->
        holder.itemView.findViewById<TextView>(R.id.invoiceItemName).text = data.name
        holder.itemView.findViewById<TextView>(R.id.invoiceItemAddress).text = data.dsc
        /**
         * The listener is replaced on each bind, so a recycled row reports only its current
         * address.
         */
        holder.itemView.setOnClickListener {
            onAddressClicked(data.address)
        }
    })
