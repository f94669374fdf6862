package pl.evtario.pizzahut.api

/**
 * The product as the server recalculated it from the sent configuration.
 */
data class UpdateProductResponse(val currentProduct: ProductObject)
