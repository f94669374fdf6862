/*
 * Binds a group's top edge by setting top padding from getDimen for a positive extraSpace and zero
 * otherwise. This way a reused view never keeps an earlier row's spacing.
 */
package pl.evtario.pizzahut.ui.basket.binders

import com.hftopfo.genericadapter.GenericViewBinder

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemGroupTop
import pl.evtario.pizzahut.util.getDimen

class BasketSummaryGroupTopBinder :
	GenericViewBinder<BasketScreenItemGroupTop>(
		R.layout.view_list_group_top,
		BasketScreenItemGroupTop::class,
		bindView = {
			itemView.setPadding(
				itemView.paddingLeft,
				if (it.extraSpace > 0) getDimen(it.extraSpace).toInt() else 0,
				itemView.paddingRight,
				itemView.paddingBottom
			)
		}
	)
