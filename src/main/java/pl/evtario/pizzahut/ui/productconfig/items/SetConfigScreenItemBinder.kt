/*
 * Binds a SetConfigScreenItem to a product-config row. It labels the row by the product's
 * priority, hides the price and picks a card background from the item's list placement. It shows
 * the checked state through an image switcher and hands row clicks to the optionsOnClick callback.
 * Payloads are ignored, so every bind redraws the whole row.
 */
package pl.evtario.pizzahut.ui.productconfig.items

import android.view.View
import android.widget.ImageSwitcher
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hftopfo.genericadapter.GenericViewBinder

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

class SetConfigScreenItemBinder(private val optionsOnClick: (item: SetConfigScreenItem) -> Unit):
	GenericViewBinder<SetConfigScreenItem>(
		R.layout.view_product_config_item,
		dataClass = SetConfigScreenItem::class,
		onBindWithPayloads = { holder, model, _ ->
			holder.itemView.apply {
				val labelTextView = findViewById<TextView>(R.id.productConfigItemLabel)

				// Priorities 1, 2 and 3 map to big, medium and small; a null productObject or any
				// other priority leaves the label empty.
				labelTextView.text = when(model.productObject?.priority) {
					1 -> context.getString(R.string.size_big)
					2 -> context.getString(R.string.size_medium)
					3 -> context.getString(R.string.size_small)
					else -> ""
				}
				findViewById<TextView>(R.id.productConfigItemPrice).visibility = View.GONE

				val background = when(model.itemPlacement) {
					RecyclerItemPlacement.TOP -> R.drawable.list_card_top
					RecyclerItemPlacement.BOTTOM -> R.drawable.list_card_bottom
					// SINGLE and NONE fall back to the middle card drawable, like MIDDLE.
					RecyclerItemPlacement.MIDDLE,
					RecyclerItemPlacement.SINGLE,
					RecyclerItemPlacement.NONE -> R.drawable.list_card_middle
				}
				setBackgroundResource(background)

				findViewById<ImageSwitcher>(R.id.productConfigItemChecked).apply {
					displayedChild = if (model.checked) 1 else 0
				}

				setOnClickListener {
					optionsOnClick(model)
				}
			}
		}
	)
