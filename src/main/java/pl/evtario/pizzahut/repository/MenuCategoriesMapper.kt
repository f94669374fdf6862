/*
 * Extracts the category list from a restaurant menu, using an empty list when the menu's
 * categories are null.
 */
package pl.evtario.pizzahut.repository

import io.reactivex.functions.Function

import pl.evtario.pizzahut.api.Category
import pl.evtario.pizzahut.api.RestaurantMenu

internal object MenuCategoriesMapper : Function<RestaurantMenu, List<Category>> {
    override fun apply(t: RestaurantMenu): List<Category> {
        return t.menu.categories ?: emptyList()
    }
}
