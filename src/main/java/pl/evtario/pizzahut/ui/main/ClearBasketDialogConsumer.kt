/*
 * Takes the clear-basket dialog answer and calls the fragment's reorder only when the answer is
 * true.
 */
package pl.evtario.pizzahut.ui.main

import io.reactivex.functions.Consumer

class ClearBasketDialogConsumer(private val listener: ClearBasketClickListener) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        if (t) {
            listener.fragment.reorder()
        }
    }
}
