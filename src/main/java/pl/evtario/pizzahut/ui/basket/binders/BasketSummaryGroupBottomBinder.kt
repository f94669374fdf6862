/*
 * Binds a group's bottom edge by setting the view's top padding to the value getDimen gives for
 * extraSpace. When extraSpace is not positive the padding is zero, and the other sides are left
 * unchanged.
 */
package pl.evtario.pizzahut.ui.basket.binders

import com.hftopfo.genericadapter.GenericViewBinder

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemGroupBottom
import pl.evtario.pizzahut.util.getDimen

class BasketSummaryGroupBottomBinder :
	GenericViewBinder<BasketScreenItemGroupBottom>(
		R.layout.view_list_group_bottom,
		BasketScreenItemGroupBottom::class,
		bindView = {
			itemView.setPadding(
				itemView.paddingLeft,
				if (it.extraSpace > 0) getDimen(it.extraSpace).toInt() else 0,
				itemView.paddingRight,
				itemView.paddingBottom
			)
		}
	)
