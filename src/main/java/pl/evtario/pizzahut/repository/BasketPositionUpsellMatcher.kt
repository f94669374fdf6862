/*
 * Predicate that matches basket positions whose product upsell id equals the given category's id.
 */
package pl.evtario.pizzahut.repository

import pl.evtario.pizzahut.api.BasketPosition
import pl.evtario.pizzahut.api.Category

private class BasketPositionUpsellMatcher(private val category: Category) :
        (BasketPosition) -> Boolean {
    /**
     * A null upsell id never matches.
     */
    override fun invoke(it: BasketPosition) =
            it.product.upsellId != null && it.product.upsellId == category.id
}
