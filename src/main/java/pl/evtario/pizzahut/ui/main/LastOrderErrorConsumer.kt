/*
 * Logs a failure to fetch the last order through Timber and does nothing else.
 */
package pl.evtario.pizzahut.ui.main

import io.reactivex.functions.Consumer
import timber.log.Timber

object LastOrderErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Timber.e(t, "error getting last order")
    }
}
