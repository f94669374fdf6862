/*
 * Marks the bottom of a group; extraSpace defaults to zero.
 */
package pl.evtario.pizzahut.ui.basket.items

data class BasketScreenItemGroupBottom(val extraSpace: Int = 0) : BasketScreenItem()
