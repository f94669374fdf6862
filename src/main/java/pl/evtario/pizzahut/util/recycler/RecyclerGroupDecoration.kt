/*
 * Draws a shared card background behind runs of list items that belong together. During onDraw it
 * walks the visible children and reads each item's placement from the adapter's data. It merges
 * the screen rectangles of TOP, MIDDLE and BOTTOM items into one rectangle per group, while a
 * SINGLE item gets a rectangle of its own. The collected rectangles are painted before the item
 * views, so each card sits beneath its items.
 */
package pl.evtario.pizzahut.util.recycler

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.hftopfo.genericadapter.GenericTypedAdapter
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.foreachChild

class RecyclerGroupDecoration(context: Context, val adapter: GenericTypedAdapter<out RecyclerGroupItem>) : RecyclerView.ItemDecoration() {
    /**
     * Loaded once. Its bounds are overwritten for every rectangle drawn, so one instance serves
     * all groups.
     */
    private val bg = context.resources.getDrawable(R.drawable.list_card, context.theme)

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // Collect the bounds of each group of items, then draw the card background behind them
        val groups = mutableListOf<Rect>()
        // Holds the group currently being built, or null when no group is open. A group whose TOP
        // has scrolled off screen starts at its first visible MIDDLE or BOTTOM item.
        var area: Rect? = null
        parent.foreachChild { view ->
            var position = parent.getChildAdapterPosition(view)
            // Children without an adapter position are skipped. Otherwise the position must be a
            // valid index into adapter.data.
            if (position != RecyclerView.NO_POSITION) {
                var item = adapter.data[position]
                when (item.placement) {
                    RecyclerItemPlacement.TOP -> {
                        area?.let { groups.add(it) }
                        area = getViewRectangle(view)
                    }
                    RecyclerItemPlacement.MIDDLE -> {
                        if (area == null) {
                            area = getViewRectangle(view)
                            // Pulls the top up by 100 px so the card seems to continue above the
                            // screen edge. For example, a first visible MIDDLE at top 0 gets a top
                            // of -100.
                            area?.top = area!!.top - 100
                        } else {
                            area?.bottom = view.bottom + view.translationY.toInt()
                            area?.right = Math.max(area?.right ?: 0, view.right + view.translationX.toInt())
                        }
                    }
                    RecyclerItemPlacement.BOTTOM -> {
                        if (area == null) {
                            area = getViewRectangle(view)
                            area?.top = area!!.top - 100
                        } else {
                            area?.bottom = view.bottom + view.translationY.toInt()
                            area?.right = Math.max(area?.right ?: 0, view.right + view.translationX.toInt())
                        }
                        area?.let { groups.add(it) }
                        area = null
                    }
                    RecyclerItemPlacement.SINGLE -> {
                        area?.let { groups.add(it) }
                        groups.add(getViewRectangle(view))
                        area = null
                    }
                    else -> {
                    }
                }
            }
        }
        // A group still open after the last child has its BOTTOM off screen, so the card is
        // extended 100 px downward. Example: TOP at 0–100 and MIDDLE at 100–200 with no BOTTOM
        // give a rectangle ending at 200, which is drawn to 300.
        area?.let {
            it.bottom += 100
            groups.add(it)
        }
        for (rect in groups) {
            bg.bounds = rect
            bg.draw(c)
        }
    }

    /**
     * Uses the view's layout edges shifted by translationY, so cards follow items while they
     * animate. Horizontal translation is only applied when a group's right edge is widened.
     */
    private fun getViewRectangle(view: View): Rect = Rect(view.left, (view.top + view.translationY).toInt(), view.right, view.bottom + view.translationY.toInt())
}
