/*
 * Basket row singleton with no data, so every use shares one instance.
 */
package pl.evtario.pizzahut.ui.basket.items

object BasketScreenItemRemoveAll : BasketScreenItem()
