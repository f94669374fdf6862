/*
 * Replaces the held ToAdd's product with the newly configured one and returns that same mutated
 * ToAdd instance, after logging the update.
 */
package pl.evtario.pizzahut.repository

import io.reactivex.functions.Function

import pl.evtario.pizzahut.api.ProductObject

import timber.log.Timber

internal class ToAddProductUpdater(private val toAdd: ToAdd) : Function<ProductObject, ToAdd> {
    override fun apply(t: ProductObject): ToAdd {
        Timber.d("product ${t.name} configuration updated")
        toAdd.product = t
        return toAdd
    }

}
