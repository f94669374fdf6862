/*
 * RxJava consumer that ignores the submitted basket value and only writes a debug log line.
 */
package pl.evtario.pizzahut.repository

import io.reactivex.functions.Consumer

import pl.evtario.pizzahut.api.OrderBasketSubmit

import timber.log.Timber

internal object BasketRecalculatedConsumer : Consumer<OrderBasketSubmit> {
    override fun accept(submit: OrderBasketSubmit) {
        Timber.d("Basket recalculated")
    }
}
