/*
 * Accepts a Boolean and discards it, doing no work.
 */
package pl.evtario.pizzahut.ui.main

import io.reactivex.functions.Consumer

internal object ReorderConsumerTwo : Consumer<Boolean> {
    override fun accept(load: Boolean?) {
        // do nothing
    }
}
