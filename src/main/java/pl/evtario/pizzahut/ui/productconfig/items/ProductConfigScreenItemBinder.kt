/*
 * Binds an option row in two parts, chosen by whether payloads are present. A full bind sets the
 * label, both click handlers and the background chosen from the item's placement. Every bind, full
 * or partial, refreshes the text colours, the sub-label, the check indicator and the quantity
 * controls from checked and doubleSize. Clicks on the row and on the quantity button pass the
 * bound data to the ProductConfigActionEvent given to the constructor.
 */
package pl.evtario.pizzahut.ui.productconfig.items

import androidx.core.view.isVisible

import com.hftopfo.genericadapter.GenericViewBinder

import kotlinx.android.synthetic.main.view_product_config_item.view.*

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.productconfig.ProductConfigActionEvent
import pl.evtario.pizzahut.util.isNullOrEmpty
import pl.evtario.pizzahut.util.setTextColorId
import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

class ProductConfigScreenItemBinder(
        private val productConfigActionEvent: ProductConfigActionEvent
) : GenericViewBinder<ProductConfigScreenItem>(
        layoutId = R.layout.view_product_config_item,
        dataClass = ProductConfigScreenItem::class,
        bindViewWithPayloads = { data, payloads ->
            // Full bind only; payload updates refresh the state views below
            if (payloads.isNullOrEmpty()) {

                itemView.productConfigItemLabel.text = data.label

                itemView.setOnClickListener {
                    productConfigActionEvent.onItemClicked(data)
                }

                // The quantity button reports its own event, separate from the row's click.
                itemView.productConfigQuantityChange.setOnClickListener {
                    productConfigActionEvent.onItemDoubleSizeClicked(data)
                }

                // SINGLE and NONE reuse the middle background, so only TOP and BOTTOM look
                // different from a middle card.
                itemView.setBackgroundResource(when (data.itemPlacement) {
                    RecyclerItemPlacement.TOP -> R.drawable.list_card_top
                    RecyclerItemPlacement.MIDDLE -> R.drawable.list_card_middle
                    RecyclerItemPlacement.BOTTOM -> R.drawable.list_card_bottom
                    RecyclerItemPlacement.SINGLE -> R.drawable.list_card_middle
                    RecyclerItemPlacement.NONE -> R.drawable.list_card_middle
                })
            }

            val colorRes = if (data.checked) R.color.productConfigSelectedColor else R.color.productConfigUnselectedColor

            itemView.productConfigItemLabel.setTextColorId(colorRes)

            itemView.productConfigItemPrice.setTextColorId(colorRes)

            itemView.productConfigItemPrice.text = data.subLabel
            itemView.productConfigItemPrice.isVisible = data.subLabel.isNotEmpty()

            itemView.productConfigItemChecked.displayedChild = if (data.checked) 1 else 0

            if (data.doubleSizeAvailable) {
                // The quantity controls show only on a checked row. For example, a checked row
                // with doubleSize false shows "1x" with the plus icon, and with doubleSize true it
                // shows "2x" with the minus icon.
                itemView.productConfigQuantity.isVisible = data.checked
                itemView.productConfigQuantity.text = if (data.doubleSize) "2x" else "1x"

                itemView.productConfigQuantityChange.isVisible = data.checked
                itemView.productConfigQuantityChange.setImageResource(if (data.doubleSize) R.drawable.ico_minus else R.drawable.ico_plus)
            } else {
                // These are hidden outright so that a recycled view that showed them for another
                // item does not keep them.
                itemView.productConfigQuantity.isVisible = false
                itemView.productConfigQuantityChange.isVisible = false
            }
        }
)
