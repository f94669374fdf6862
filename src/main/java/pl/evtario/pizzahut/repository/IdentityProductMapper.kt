/*
 * Mapping step that passes the product object through unchanged, returning the same instance.
 */
package pl.evtario.pizzahut.repository

import io.reactivex.functions.Function

import pl.evtario.pizzahut.api.ProductObject

internal object IdentityProductMapper : Function<ProductObject, ProductObject> {
    override fun apply(t: ProductObject): ProductObject {
        return t
    }
}
