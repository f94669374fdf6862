/*
 * Fills an action row from its item by setting the label text and sending taps on the row to the
 * doAction callback given to the constructor.
 */
package pl.evtario.pizzahut.ui.product.binders

import android.widget.TextView
import com.hftopfo.genericadapter.GenericViewBinder
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemAction

class ProductScreenItemBinderAction(private val doAction: (ProductScreenItemAction) -> Unit) :
    GenericViewBinder<ProductScreenItemAction>(
        R.layout.view_product_details_action_item,
        ProductScreenItemAction::class,
        { holder, data ->
            val root = holder.itemView
            root.findViewById<TextView>(R.id.productActionItemLabel).text = data.label
            /**
             * A new listener is set on every bind and replaces the old one, so a recycled row
             * reports the item it was last bound to.
             */
            root.setOnClickListener { doAction(data) }
        }
    )
