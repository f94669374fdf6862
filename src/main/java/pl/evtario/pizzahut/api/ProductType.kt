/*
 * Integer codes that distinguish product kinds, from simple items to pizza variants.
 */
package pl.evtario.pizzahut.api

object ProductType {
    const val SIMPLE = 1
    const val COMPLEX = 2
    const val PIZZA = 3
    const val PIZZA_HALF_AND_HALF = 4
    const val CYOB = 5
}
