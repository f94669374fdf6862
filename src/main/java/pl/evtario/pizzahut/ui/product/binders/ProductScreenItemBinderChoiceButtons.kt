/*
 * Shows an option as up to five button-like TextViews, the children at positions 0 to 4 of
 * productChoiceButtonsGroup. A slot with a matching list entry shows that entry's name and
 * selected state, and slots past the end of the list are hidden. Tapping a visible slot sends the
 * option and the slot index to optionSelected.
 */
package pl.evtario.pizzahut.ui.product.binders

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.hftopfo.genericadapter.GenericViewBinder
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.product.ProductOption
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemChoiceButtons

class ProductScreenItemBinderChoiceButtons(private val optionSelected: (ProductOption, Int) -> Unit) :
    GenericViewBinder<ProductScreenItemChoiceButtons>(
        R.layout.view_product_details_choice_buttons,
        ProductScreenItemChoiceButtons::class,
        { holder, data ->
            val root = holder.itemView
            root.findViewById<TextView>(R.id.productChoiceLabel).text = data.option.name
            /**
             * The group must hold at least five TextView children for the cast to succeed. Entries
             * past index 4 get no slot, so a six-entry list shows only the first five.
             */
            for (i in 0..4) {
                (root.findViewById<LinearLayout>(R.id.productChoiceButtonsGroup)
                    .getChildAt(i) as TextView).also { tv ->
                    data.option.list.getOrNull(i).also {
                        if (it != null) {
                            tv.text = it.name
                            tv.isSelected = it.isSelected
                            tv.isVisible = true
                            tv.setOnClickListener { _ ->
                                optionSelected(
                                    data.option,
                                    i
                                )
                            }
                        } else {
                            tv.isVisible = false
                            // Clearing the listener stops a hidden slot kept from an earlier bind
                            // from firing with an index that no longer exists.
                            tv.setOnClickListener(null)
                        }
                    }
                }
            }
        }
    )
