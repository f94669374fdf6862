/*
 * OthersScrollConsumer posts this with a delay; it reports an empty table number edit to the
 * fragment, then requests focus on the basketTakeawayCodeInput view.
 */
package pl.evtario.pizzahut.ui.basket

import android.widget.EditText

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.basket.binders.DineInFieldType

class OthersTableNrFocusRunnable(private val fragment: BasketSummaryFragment) : Runnable {
    override fun run() {
        fragment.onDineInFieldEdited("", DineInFieldType.TABLE_NR)
        fragment.requireView().findViewById<EditText>(R.id.basketTakeawayCodeInput).requestFocus()
    }
}
