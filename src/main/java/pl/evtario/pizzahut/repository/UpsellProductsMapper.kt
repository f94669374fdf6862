/*
 * For each upsell category of the menu whose id is in the given list, emits that category's
 * products as one list; null upsell categories give an empty stream.
 */
package pl.evtario.pizzahut.repository

import io.reactivex.Flowable
import io.reactivex.functions.Function

import org.reactivestreams.Publisher

import pl.evtario.pizzahut.api.ProductObject
import pl.evtario.pizzahut.api.RestaurantMenu

internal class UpsellProductsMapper(private val ids: List<String>) : Function<RestaurantMenu, Publisher<out List<ProductObject>>> {
    override fun apply(t: RestaurantMenu): Publisher<out List<ProductObject>> {
        return Flowable
                .fromIterable(t.menu.upsellCategories ?: emptyList())
                .filter { ids.contains(it.id.toString()) }
                .map {
                    it.products.values.toList()
                }
    }
}
