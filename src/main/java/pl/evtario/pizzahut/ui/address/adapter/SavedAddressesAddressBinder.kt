/*
 * Binds a SavedAddressesScreenItem to a flat row with a transparent background, showing the
 * address name and the item's dsc text. A tap anywhere on the row passes the item's address to the
 * constructor's callback.
 */
package pl.evtario.pizzahut.ui.address.adapter

import android.widget.TextView

import com.hftopfo.genericadapter.GenericViewBinder

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.util.getString
import pl.evtario.pizzahut.util.setBackgroundResource

import timber.log.Timber

class SavedAddressesAddressBinder(private val onAddressClicked: (ApiAddress) -> Unit) : GenericViewBinder<SavedAddressesScreenItem>(
        layoutId = R.layout.list_item_single_string_address,
        dataClass = SavedAddressesScreenItem::class,
        onBind = { holder, data ->
            holder.itemView.setBackgroundResource(R.color.transparent)
            holder.itemView.findViewById<TextView>(R.id.invoiceItemName)
                    .text = data.address.formatAddressName(getString(R.string.default_label))
            holder.itemView.findViewById<TextView>(R.id.invoiceItemAddress)
                    .text = data.dsc

            holder.itemView.setOnClickListener {
                // Logs the whole bound item before handing only its address to the callback.
                Timber.e("viewModel.addressRepository.temporaryAddress = address $data")
                onAddressClicked.invoke(data.address)
            }
        }
)
