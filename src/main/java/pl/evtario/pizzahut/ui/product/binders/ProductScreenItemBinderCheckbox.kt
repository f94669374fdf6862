/*
 * Shows one option as a CheckedTextView whose label and checked state come from the item. A tap
 * reports the option id, the mode and the requested new state to the checkboxChanged callback.
 */
package pl.evtario.pizzahut.ui.product.binders

import android.widget.CheckedTextView
import com.hftopfo.genericadapter.GenericViewBinder
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.product.items.Mode
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemCheckbox

class ProductScreenItemBinderCheckbox(private val checkboxChanged: (Int, Mode, Boolean) -> Unit) :
    GenericViewBinder<ProductScreenItemCheckbox>(
        R.layout.view_product_details_checkbox,
        ProductScreenItemCheckbox::class,
        { holder, data ->
            val root = holder.itemView
            root.findViewById<CheckedTextView>(R.id.productItemCheckbox).also {
                it.text = data.label
                it.isChecked = data.checked
                // Nothing here flips the view itself. The callback gets the inverse of the current
                // state, so a checked box sends false and an unchecked one sends true.
                it.setOnClickListener { _ ->
                    checkboxChanged(data.optionId, data.mode, !it.isChecked)
                }
            }
        }
    )
