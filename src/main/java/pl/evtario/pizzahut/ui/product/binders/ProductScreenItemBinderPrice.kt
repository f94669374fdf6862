/*
 * Formats the item's price with its currency into productPrice. It takes no payloads, so every
 * bind rewrites the whole text.
 */
package pl.evtario.pizzahut.ui.product.binders

import com.hftopfo.genericadapter.GenericViewBinder
import kotlinx.android.synthetic.main.view_product_details_price.view.*
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemPrice
import pl.evtario.pizzahut.util.formatPriceWithCurrency

class ProductScreenItemBinderPrice : GenericViewBinder<ProductScreenItemPrice>(
        R.layout.view_product_details_price,
        ProductScreenItemPrice::class,
        { holder, data ->
            holder.itemView.productPrice.text = formatPriceWithCurrency(data.price)
        }
)
