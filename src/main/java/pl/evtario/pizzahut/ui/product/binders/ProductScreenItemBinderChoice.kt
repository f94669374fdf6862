/*
 * Binds a choice row with the option name as label, a value line, an optional description and an
 * underline flag. The value's text size depends on whether the option is single-choice. A tap
 * passes the option and its parent option id, which may be null, to optionClicked.
 */
package pl.evtario.pizzahut.ui.product.binders

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.hftopfo.genericadapter.GenericViewBinder
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.product.ProductOption
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemChoice
import pl.evtario.pizzahut.util.getDimen

class ProductScreenItemBinderChoice(private val optionClicked: (ProductOption, parentId: Int?) -> Unit) :
    GenericViewBinder<ProductScreenItemChoice>(
        R.layout.view_product_details_choice,
        ProductScreenItemChoice::class,
        { holder, data ->
            val root = holder.itemView
            root.findViewById<TextView>(R.id.productChoiceLabel).text = data.option.name
            /**
             * If several entries are flagged, the first selected one wins.
             */
            val selected = data.option.list.firstOrNull { it.isSelected }
            /**
             * With nothing selected, every entry name is listed one per line, so Small and Large
             * give two lines. An empty list gives empty text.
             */
            root.findViewById<TextView>(R.id.productChoiceValue).text = selected?.name
                ?: data.option.list.joinToString("\n") { it.name }
            root.findViewById<View>(R.id.underlane).isVisible = data.underlane
            /**
             * Visibility is set in both branches so that a recycled row cannot keep showing a
             * previous item's description.
             */
            if (data.option.description != null) {
                root.findViewById<TextView>(R.id.description).isVisible = true
                root.findViewById<TextView>(R.id.description).text = data.option.description;
            } else {
                root.findViewById<TextView>(R.id.description).isVisible = false
            }
            root.findViewById<TextView>(R.id.productChoiceValue).also {
                if (data.option.singleChoice) {
                    // COMPLEX_UNIT_PX treats the value from getDimen as raw pixels, so no further
                    // density scaling is applied.
                    it.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getDimen(R.dimen.product_config_choice_single)
                    )
                } else {
                    it.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getDimen(R.dimen.product_config_choice_multiple)
                    )
                }
            }
            root.setOnClickListener { optionClicked(data.option, data.parentOptionId) }
        }
    )
