/*
 * Logs each Boolean received from an Rx stream at debug level through Timber, prefixed with
 * "result".
 */
package pl.evtario.pizzahut.ui.restaurants

import io.reactivex.functions.Consumer
import timber.log.Timber

object BooleanResultLogger : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        Timber.d("result " + t)
    }
}
