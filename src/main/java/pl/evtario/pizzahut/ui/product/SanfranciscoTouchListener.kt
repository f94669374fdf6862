package pl.evtario.pizzahut.ui.product

import android.view.MotionEvent
import android.view.View

/**
 * Stateless, so one shared instance serves every container it is set on.
 */
object SanfranciscoTouchListener : View.OnTouchListener {
  override fun onTouch(view: View?, event: MotionEvent?): Boolean {
    // consume every touch on the sanfrancisco container so it doesn't reach the views behind it
    return true
  }

}
