/*
 * Marks a diff change where only a product row's checked state flipped.
 */
package pl.evtario.pizzahut.ui.productpopup

enum class ProductPopupChangePayload {
	CHECKED_CHANGE
}
