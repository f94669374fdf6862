/*
 * Makes the epic pizza popup image visible and sets a click listener on it that opens the epic
 * category through the fragment; each value that arrives sets a fresh listener in place of the
 * previous one.
 */
package pl.evtario.pizzahut.ui.product

import android.view.View
import android.widget.ImageView
import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R

class EpicPizzaShowConsumer(val fragment: ProductDetailsScreenFragment) :
    Consumer<Boolean> {
    override fun accept(show: Boolean) {
        fragment.view!!.findViewById<ImageView>(R.id.epicPizzaPopup).visibility = View.VISIBLE
        fragment.view!!.findViewById<ImageView>(R.id.epicPizzaPopup).setOnClickListener(
            EpicPizzaClickListener(this)
        )
    }
}
