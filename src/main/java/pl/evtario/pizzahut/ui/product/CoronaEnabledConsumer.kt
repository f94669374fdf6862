/*
 * Shows the Corona container over the product list next to the pan item at the given adapter
 * position, and wires its controls. The container's top margin is taken from the item's position
 * and pushed up above the bottom container when needed. The container then swallows touches, and
 * its button hands the position to CoronaButtonClickListener.
 */
package pl.evtario.pizzahut.ui.product

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R

class CoronaEnabledConsumer(val fragment: ProductDetailsScreenFragment) : Consumer<Int> {
    override fun accept(panPosition: Int) {
        fragment.view!!.findViewById<RelativeLayout>(R.id.coronaContainer).visibility = View.VISIBLE
        val params = fragment.view!!.findViewById<RelativeLayout>(R.id.coronaContainer).layoutParams as ConstraintLayout.LayoutParams
        // The view holder is null when the item at that position is not currently laid out in the
        // recycler.
        val holder = fragment.view!!.findViewById<RecyclerView>(R.id.productDetailsRecycler)?.findViewHolderForAdapterPosition(panPosition)?.itemView
        // Centre the container vertically on the pan item
        holder?.let {
            // Example: an item with top 300 and height 200 has its centre at 400; with container
            // height 100 and recycler top 56 the margin is 400 - 50 + 56 = 406, the recycler top
            // turning item coordinates into the parent's.
            params.topMargin = (holder.top + holder.height / 2) - fragment.view!!.findViewById<RelativeLayout>(R.id.coronaContainer).height / 2 + fragment.view!!.findViewById<RecyclerView>(R.id.productDetailsRecycler).top
        }
        // Otherwise, or if it would overlap the bottom container, place it right above that container
        if (holder == null || fragment.view!!.findViewById<LinearLayout>(R.id.bottomContainer).top < params.topMargin + fragment.view!!.findViewById<RelativeLayout>(R.id.coronaContainer).height) {
            params.topMargin = fragment.view!!.findViewById<LinearLayout>(R.id.bottomContainer).top - fragment.view!!.findViewById<RelativeLayout>(R.id.coronaContainer).height
        }
        // Assigning the params back to the container is what applies the new margin.
        fragment.view!!.findViewById<RelativeLayout>(R.id.coronaContainer).layoutParams = params
        fragment.view!!.findViewById<RelativeLayout>(R.id.coronaContainer).setOnTouchListener(CoronaTouchListener)
        fragment.view!!.findViewById<RelativeLayout>(R.id.coronaContainer).visibility = View.VISIBLE
        fragment.view!!.findViewById<Button>(R.id.coronaButton).setOnClickListener(CoronaButtonClickListener(this, panPosition))
    }

}
