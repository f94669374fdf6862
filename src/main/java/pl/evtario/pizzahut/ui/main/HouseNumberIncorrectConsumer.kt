/*
 * Handles a Boolean result only by writing it to the debug log.
 */
package pl.evtario.pizzahut.ui.main

import io.reactivex.functions.Consumer
import timber.log.Timber

internal object HouseNumberIncorrectConsumer : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        Timber.d("result $t")
    }
}
