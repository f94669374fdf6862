/*
 * Reuses the choice layout to show a set-size item's name and size text. The description is
 * hidden, and a tap hands the whole item to optionClicked.
 */
package pl.evtario.pizzahut.ui.product.binders

import android.widget.TextView
import androidx.core.view.isVisible
import com.hftopfo.genericadapter.GenericViewBinder
import pl.evtario.pizzahut.R

class ProductScreenItemBinderChoiceSetSize(private val optionClicked: (ProductScreenItemChoiceSetSize) -> Unit) :
    GenericViewBinder<ProductScreenItemChoiceSetSize>(
        R.layout.view_product_details_choice,
        ProductScreenItemChoiceSetSize::class,
        { holder, data ->
            val root = holder.itemView
            root.findViewById<TextView>(R.id.productChoiceLabel).text = data.name
            root.findViewById<TextView>(R.id.productChoiceValue).text = data.size
            /**
             * This item has no description, so the view is hidden on each bind rather than left as
             * an earlier bind set it.
             */
            root.findViewById<TextView>(R.id.description).isVisible = false
            root.setOnClickListener { optionClicked(data) }
        }
    )
