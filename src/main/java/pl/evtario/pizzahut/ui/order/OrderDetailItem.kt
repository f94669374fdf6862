/*
 * Two-line detail row, filled with a value and its label.
 */
package pl.evtario.pizzahut.ui.order

data class OrderDetailItem(val line1: String, val line2: String)
