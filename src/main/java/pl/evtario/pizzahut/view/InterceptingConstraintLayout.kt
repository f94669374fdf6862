/*
 * Lets a screen decide touch interception for this layout through one replaceable listener.
 */
package pl.evtario.pizzahut.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A ConstraintLayout that shows every touch to its listener before its children get it, so a
 * screen can close a popup on a touch outside it. The listener's answer decides whether the touch
 * is taken here; null leaves the decision to the layout.
 */
class InterceptingConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Held strongly; passing null removes it.
     */
    private var listener: OnInterceptTouchListener? = null

    fun setListener(listener: OnInterceptTouchListener?) {
        this.listener = listener
    }

    /**
     * true takes the gesture from the children, which then get ACTION_CANCEL, while false lets it
     * pass to them.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        listener?.onTouchIntercept(ev) ?: super.onInterceptTouchEvent(ev)

    interface OnInterceptTouchListener {
        // null means no opinion, so the default ConstraintLayout decision applies.
        fun onTouchIntercept(ev: MotionEvent): Boolean?
    }
}
