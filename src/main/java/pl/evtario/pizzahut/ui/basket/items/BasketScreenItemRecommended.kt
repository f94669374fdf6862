/*
 * Basket row wrapping one recommended ProductObject, without data-class equality or copy.
 */
package pl.evtario.pizzahut.ui.basket.items

import pl.evtario.pizzahut.api.ProductObject

class BasketScreenItemRecommended(val productObject: ProductObject) : BasketScreenItem()
