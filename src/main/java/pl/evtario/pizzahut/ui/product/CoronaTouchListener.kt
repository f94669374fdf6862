package pl.evtario.pizzahut.ui.product

import android.view.MotionEvent
import android.view.View

// Consumes every touch so it doesn't reach the views underneath.
object CoronaTouchListener : View.OnTouchListener {
    /**
     * Returning true marks the touch as handled.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return true
    }
}
