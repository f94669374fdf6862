/*
 * Binds a pizza base option row. It shows the option name and its values one per line, sized by
 * whether the option is single or multiple choice. A tap on the row reports the option with its
 * parentOptionId, and a tap on newBase hands the holder to newClicked.
 */
package pl.evtario.pizzahut.ui.product.binders

import android.util.TypedValue
import androidx.recyclerview.widget.RecyclerView
import com.hftopfo.genericadapter.GenericViewBinder
import kotlinx.android.synthetic.main.view_product_details_pizza_base.view.*
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.product.ProductOption
import pl.evtario.pizzahut.ui.product.items.ProductScreenPizzaBase
import pl.evtario.pizzahut.util.getDimen

class ProductScreenItemBinderPizzaBase(
        private val optionClicked: (ProductOption, Int?) -> Unit,
        private val newClicked: (holder: RecyclerView.ViewHolder) -> Unit
) : GenericViewBinder<ProductScreenPizzaBase>(
        R.layout.view_product_details_pizza_base,
        ProductScreenPizzaBase::class,
        { holder, data ->

            holder.itemView.apply {
                productChoiceLabel.text = data.option.name

                // An empty list gives empty text, and three entries give three lines.
                productChoiceValue.text = data.option.list.joinToString("\n")

                productChoiceValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getDimen(if (data.option.singleChoice) R.dimen.product_config_choice_single else R.dimen.product_config_choice_multiple))

                // The listener is set again on every bind, so a recycled row reports its current
                // option and not the one it held before.
                holder.itemView.setOnClickListener {
                    optionClicked(data.option, data.parentOptionId)
                }

                newBase.setOnClickListener { newClicked(holder) }
            }
        }
)
