/*
 * RxJava mapping step that takes a product update response and returns the current product
 * configuration it contains.
 */
package pl.evtario.pizzahut.repository

import io.reactivex.functions.Function

import pl.evtario.pizzahut.api.ProductObject
import pl.evtario.pizzahut.api.UpdateProductResponse

internal object ProductConfigurationMapper : Function<UpdateProductResponse, ProductObject> {
    override fun apply(t: UpdateProductResponse): ProductObject {
        return t.currentProduct
    }
}
