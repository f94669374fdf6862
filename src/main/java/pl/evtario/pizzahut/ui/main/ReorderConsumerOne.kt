/*
 * A Boolean consumer that ignores every value it receives.
 */
package pl.evtario.pizzahut.ui.main

import io.reactivex.functions.Consumer

internal object ReorderConsumerOne : Consumer<Boolean> {
    override fun accept(load: Boolean?) {
        // do nothing
    }
}
