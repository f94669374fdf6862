/*
 * Two-line header row, filled with order number and date.
 */
package pl.evtario.pizzahut.ui.order

data class OrderDetailHeader(val line1: String, val line2: String)
