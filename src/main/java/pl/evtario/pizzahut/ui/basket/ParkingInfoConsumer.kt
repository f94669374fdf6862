/*
 * Accepts a Boolean, null included, and does nothing with it.
 */
package pl.evtario.pizzahut.ui.basket

import io.reactivex.functions.Consumer

object ParkingInfoConsumer : Consumer<Boolean> {
    override fun accept(t: Boolean?) {
    }
}
