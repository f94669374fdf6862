/*
 * Common base type that every basket screen item here extends; declares nothing.
 */
package pl.evtario.pizzahut.ui.basket.items

abstract class BasketScreenItem
