/*
 * Turns a Flowable into Lce states: loading first, then one data state per item, and a final error
 * state instead of an error signal.
 */
package pl.evtario.pizzahut.model

import io.reactivex.Flowable
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.api.LceException
import timber.log.Timber

fun <T> Flowable<T>.lce(): Flowable<Lce<T>> =
    with(this) {
        return map { Lce.data(it) }
            .startWith(Lce.loading())
            .onErrorReturn {
                Timber.e("lce error" + it)
                // Other throwables become an UNKNOWN LceException, with the original passed along.
                Lce.error((it as? LceException) ?: LceException(ErrorType.UNKNOWN, it))
            }

    }

@JvmName("lceOf")
fun <T> lce(flowable: Flowable<T>): Flowable<Lce<T>> = flowable.lce()
