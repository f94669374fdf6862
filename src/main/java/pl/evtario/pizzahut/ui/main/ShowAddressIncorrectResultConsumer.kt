/*
 * Logs each received Boolean at debug level through Timber and does nothing else.
 */
package pl.evtario.pizzahut.ui.main

import io.reactivex.functions.Consumer
import timber.log.Timber

object ShowAddressIncorrectResultConsumer : Consumer<Boolean> {
    override fun accept(b: Boolean) {
        Timber.d("result $b")
    }
}
