/*
 * Updates the toolbar basket icon from an item count: the plain icon is hidden on every call, the
 * badge view receives the count, and the badge shows only when the count is above zero, so a count
 * of 0 leaves neither icon visible.
 */
package pl.evtario.pizzahut.ui.product

import android.view.View
import android.widget.ImageView
import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.view.ImageViewBadge

class CartIconBadgeConsumer(private val fragment: ProductDetailsScreenFragment) : Consumer<Int> {
    override fun accept(count: Int) {
        fragment.view!!.findViewById<ImageView>(R.id.toolbarBasket).visibility = View.GONE
        fragment.view!!.findViewById<ImageViewBadge>(R.id.toolbarBasketBadges).setBadge(count)
        fragment.view!!.findViewById<ImageViewBadge>(R.id.toolbarBasketBadges).visibility = if (count > 0) View.VISIBLE else View.GONE
    }
}
