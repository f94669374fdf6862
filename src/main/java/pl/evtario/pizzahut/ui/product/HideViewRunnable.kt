/*
 * Sets the given view to GONE when run, which also takes it out of layout.
 */
package pl.evtario.pizzahut.ui.product

import android.view.View

class HideViewRunnable(private val view: View) : Runnable {
    override fun run() {
        view.visibility = View.GONE
    }

}
