/*
 * Mutable pairing of a product with its quantity and an end-of-batch flag.
 */
package pl.evtario.pizzahut.repository

import pl.evtario.pizzahut.api.ProductObject

data class ToAdd(var product: ProductObject, var qty: Int, var isLast: Boolean = false)
