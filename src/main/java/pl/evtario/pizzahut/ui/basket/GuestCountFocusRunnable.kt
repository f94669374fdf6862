/*
 * GuestCountScrollConsumer posts this with a delay; it reports an empty guest count edit to the
 * fragment, then requests focus on the basketTakeawayCodeInput view.
 */
package pl.evtario.pizzahut.ui.basket

import android.widget.EditText

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.basket.binders.DineInFieldType

class GuestCountFocusRunnable(private val fragment: BasketSummaryFragment) : Runnable {
    override fun run() {
        fragment.onDineInFieldEdited("", DineInFieldType.GUEST_COUNT)
        fragment.requireView().findViewById<EditText>(R.id.basketTakeawayCodeInput).requestFocus()
    }
}
