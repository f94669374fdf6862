/*
 * Single-constant enum naming a title-change payload for the product popup.
 */
package pl.evtario.pizzahut.ui.productpopup

enum class TitlePopupChangePayload {
  TITLE_CHANGE
}
