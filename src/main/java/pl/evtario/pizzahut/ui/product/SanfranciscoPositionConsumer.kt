/*
 * Receives an adapter position and places the sanfrancisco popup container beside that row of the
 * product details list, centred vertically on it. The position is clamped so the popup ends at or
 * above the bottom container. It then makes the container visible and touch-consuming, and wires
 * the try-now button to a listener that keeps this consumer so it can reach the fragment.
 */
package pl.evtario.pizzahut.ui.product

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R
import timber.log.Timber

class SanfranciscoPositionConsumer(
  val fragment: ProductDetailsScreenFragment) : Consumer<Int> {
  override fun accept(position: Int) {

    // The fragment view must exist here; these params are edited in place and assigned back below
    // so the new margin applies.
    val sanfranciscoContainerLayoutParams = fragment.view!!
      .findViewById<ConstraintLayout>(R.id.sanfranciscoContainer).layoutParams as ConstraintLayout.LayoutParams

    // This is null when the row at that position is not currently laid out, for example when it is
    // scrolled off screen.
    val v = fragment.view!!.findViewById<RecyclerView>(R.id.productDetailsRecycler)?.findViewHolderForAdapterPosition(position)?.itemView
    Timber.d("v: $v")

    if(v != null) {
      // Example: a row with top 300 and height 200 gives centre 400; a container 100 high in a
      // recycler whose top is 50 gets topMargin 400 - 50 + 50 = 400.
      val itemCenter = v.top + (v.height / 2)
      sanfranciscoContainerLayoutParams.topMargin = itemCenter - (fragment.view!!.findViewById<ConstraintLayout>(R.id.sanfranciscoContainer).height / 2) + fragment.view!!.findViewById<RecyclerView>(R.id.productDetailsRecycler).top
    }

    // Falls back to sitting just above the bottom container when no row was found or when the
    // centred popup would overlap it. For example, a bottom container with top 900 and a popup
    // height of 100 give a margin of 800.
    if(
      v == null ||
      fragment.view!!.findViewById<LinearLayout>(R.id.bottomContainer).top < sanfranciscoContainerLayoutParams.topMargin + fragment.view!!.findViewById<ConstraintLayout>(R.id.sanfranciscoContainer).height) {

      sanfranciscoContainerLayoutParams.topMargin =
        fragment.view!!.findViewById<LinearLayout>(R.id.bottomContainer).top - fragment.view!!.findViewById<ConstraintLayout>(R.id.sanfranciscoContainer).height
    }

    Timber.d("topMargin: ${sanfranciscoContainerLayoutParams.topMargin}")
    // Assigning layoutParams back requests a new layout with the changed margin.
    fragment.view!!.findViewById<ConstraintLayout>(R.id.sanfranciscoContainer).layoutParams = sanfranciscoContainerLayoutParams

    // the container consumes touches so they don't fall through to the views behind it
    fragment.view!!.findViewById<ConstraintLayout>(R.id.sanfranciscoContainer).setOnTouchListener(SanfranciscoTouchListener)

    fragment.view!!.findViewById<ConstraintLayout>(R.id.sanfranciscoContainer).apply { visibility = View.VISIBLE }

    // Each call creates a new click listener, replacing the previous one.
    fragment.view!!.findViewById<Button>(R.id.sanfranciscoTryNow).
      setOnClickListener(SanfranciscoTryNowClickListener(this))
  }
}
