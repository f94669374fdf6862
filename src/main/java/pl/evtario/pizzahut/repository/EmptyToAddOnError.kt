/*
 * Error handler for onErrorResumeNext that swallows any throwable and ends the ToAdd stream as an
 * empty Flowable.
 */
package pl.evtario.pizzahut.repository

import io.reactivex.Flowable
import io.reactivex.functions.Function

import org.reactivestreams.Publisher

internal object EmptyToAddOnError : Function<Throwable, Publisher<out ToAdd>> {
    override fun apply(t: Throwable): Publisher<out ToAdd> {
        return Flowable.empty()
    }
}
