/*
 * Maps a Boolean to VISIBLE or GONE; INVISIBLE is never produced.
 */
package pl.evtario.pizzahut.ui.payment

import android.view.View

/**
 * Shows the view, or hides it without keeping its space, as the payment options on offer change.
 */
fun View.visible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
