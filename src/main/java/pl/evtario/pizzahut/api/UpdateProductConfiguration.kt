package pl.evtario.pizzahut.api

/**
 * Request body of a product configuration update: the product with the options chosen so far.
 */
data class UpdateProductConfiguration(val product: ProductObject)
