/*
 * Holds two integer times, one for delivery and one for take-away.
 */
package pl.evtario.pizzahut.ui.main

data class DeliveryTimes(
    val deliveryTime: Int,
    val takeAwayTime: Int
)
