/*
 * Shows a group's heading by writing the item's label into the text view of the group-label
 * layout.
 */
package pl.evtario.pizzahut.ui.basket.binders

import android.widget.TextView

import com.hftopfo.genericadapter.GenericViewBinder

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemGroupLabel

class BasketSummaryGroupLabelBinder :
	GenericViewBinder<BasketScreenItemGroupLabel>(
		R.layout.view_list_group_label,
		BasketScreenItemGroupLabel::class,
		bindView = {
			itemView.findViewById<TextView>(R.id.listViewGroupLabel).text = it.label
		}
	)
