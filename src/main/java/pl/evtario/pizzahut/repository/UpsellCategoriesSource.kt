/*
 * Turns a restaurant menu into a Flowable of its upsell categories, for use in flatMap.
 */
package pl.evtario.pizzahut.repository

import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import pl.evtario.pizzahut.api.Category
import pl.evtario.pizzahut.api.RestaurantMenu
import pl.evtario.pizzahut.util.isNullOrEmpty

private object UpsellCategoriesSource :
        Function<RestaurantMenu, Publisher<out Category>> {
    /**
     * A null or empty upsell list throws, so the stream ends with an error instead of completing
     * empty.
     */
    override fun apply(it: RestaurantMenu) =
            if (it.menu.upsellCategories.isNullOrEmpty()) {
                throw Exception("No upsells available. Return basket immediately")
            } else {
                Flowable.fromIterable(it.menu.upsellCategories)
            }
}
