/*
 * Carries the text label shown for a group of basket items.
 */
package pl.evtario.pizzahut.ui.basket.items

data class BasketScreenItemGroupLabel(val label: String) : BasketScreenItem()
