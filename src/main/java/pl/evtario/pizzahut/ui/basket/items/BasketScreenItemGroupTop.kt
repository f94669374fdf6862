/*
 * Marks the top of a group; extraSpace defaults to zero.
 */
package pl.evtario.pizzahut.ui.basket.items

data class BasketScreenItemGroupTop(val extraSpace: Int = 0) : BasketScreenItem()
