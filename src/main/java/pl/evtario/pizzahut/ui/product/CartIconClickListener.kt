/*
 * Opens the basket summary screen when the toolbar basket icon is tapped, whichever view is passed
 * in.
 */
package pl.evtario.pizzahut.ui.product

import android.view.View

class CartIconClickListener(private val fragment: ProductDetailsScreenFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.navigation?.showBasketSummaryScreen()
    }

}
