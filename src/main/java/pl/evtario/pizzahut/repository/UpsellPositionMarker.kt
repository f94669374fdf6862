/*
 * Matches positions whose product upsell id equals the category id, and sets a shared BooleanRef
 * when one matches.
 */
package pl.evtario.pizzahut.repository

import kotlin.jvm.internal.Ref
import pl.evtario.pizzahut.api.BasketPosition
import pl.evtario.pizzahut.api.Category

private class UpsellPositionMarker(
        private val category: Category,
        private val publishUpdate: Ref.BooleanRef
) :
        (BasketPosition) -> Boolean {
    override fun invoke(it: BasketPosition) =
            if (it.product.upsellId != null && it.product.upsellId == category.id) {
                // The flag is only ever set to true here and is never reset.
                publishUpdate.element = true
                true
            } else {
                false
            }
}
