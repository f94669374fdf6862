/*
 * RxJava mapper that takes the current product out of an update-product response.
 */
package pl.evtario.pizzahut.repository

import io.reactivex.functions.Function
import pl.evtario.pizzahut.api.ProductObject
import pl.evtario.pizzahut.api.UpdateProductResponse

private object ProductFromUpdateResponse :
        Function<UpdateProductResponse, ProductObject> {

    /**
     * Returns the response's currentProduct field unchanged.
     */
    override fun apply(it: UpdateProductResponse) = it.currentProduct
}
