/*
 * Fills the popup header layout by copying an item's text into the title view and errorMsg into
 * the errorMsg view.
 */
package pl.evtario.pizzahut.ui.productpopup.items

import android.widget.TextView

import com.hftopfo.genericadapter.GenericViewBinder

import pl.evtario.pizzahut.R

class ProductPopupItemHeaderBinder : GenericViewBinder<ProductPopupItemHeader>(
    R.layout.list_item_product_popup_header,
    ProductPopupItemHeader::class,
    bindView = { item ->
        itemView.findViewById<TextView>(R.id.title).text = item.text
        itemView.findViewById<TextView>(R.id.errorMsg).text = item.errorMsg
    })
