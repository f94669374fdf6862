/*
 * Shows a ProductScreenItemDescription's description in the description TextView. The text is
 * passed through fromHtmlCompat before it is assigned, so the item carries HTML rather than plain
 * display text.
 */
package pl.evtario.pizzahut.ui.product.binders

import android.widget.TextView
import com.hftopfo.genericadapter.GenericViewBinder
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.fromHtmlCompat

class ProductScreenItemBinderDescription : GenericViewBinder<ProductScreenItemDescription>(
      layoutId = R.layout.view_product_details_description,
      dataClass = ProductScreenItemDescription::class,
      bindView = { data ->
            itemView
                  .findViewById<TextView>(R.id.description)
                  .text = fromHtmlCompat(data.description)
      }
)
