/*
 * Opens the epic category on the fragment when the epic pizza popup image is tapped.
 */
package pl.evtario.pizzahut.ui.product

import android.view.View

class EpicPizzaClickListener(private val parent: EpicPizzaShowConsumer) : View.OnClickListener {
    override fun onClick(view: View?) {
        parent.fragment.openEpicCategory()
    }

}
