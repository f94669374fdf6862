/*
 * Links the BasketScreenItemRemoveAll item type to layout list_item_basket_remove_all; the
 * bindView block makes a tap on the listViewGroupLabel text view call onRemoveAllClicked.
 */
package pl.evtario.pizzahut.ui.basket.binders

import android.widget.TextView
import com.hftopfo.genericadapter.GenericViewBinder
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemRemoveAll

class BasketSummaryRemoveAllBinder(onRemoveAllClicked: () -> Unit) : GenericViewBinder<BasketScreenItemRemoveAll>(
    R.layout.list_item_basket_remove_all,
    BasketScreenItemRemoveAll::class,
    bindView = {
        itemView.findViewById<TextView>(R.id.listViewGroupLabel).setOnClickListener { onRemoveAllClicked() }
    }
)
