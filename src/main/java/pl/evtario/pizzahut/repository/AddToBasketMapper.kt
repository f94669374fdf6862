/*
 * RxJava mapping step that reduces an order evaluation response to just its basket.
 */
package pl.evtario.pizzahut.repository

import io.reactivex.functions.Function

import pl.evtario.pizzahut.api.Basket
import pl.evtario.pizzahut.api.OrderEvaluateResponse

internal object AddToBasketMapper : Function<OrderEvaluateResponse, Basket> {
    override fun apply(t: OrderEvaluateResponse): Basket {
        return t.basket
    }
}
