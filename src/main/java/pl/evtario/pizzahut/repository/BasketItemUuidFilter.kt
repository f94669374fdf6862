/*
 * Predicate that keeps a basket position when its own uuid or its parent's uuid equals the
 * reference.
 */
package pl.evtario.pizzahut.repository

import java.util.UUID

import pl.evtario.pizzahut.api.BasketPosition

internal class BasketItemUuidFilter(private val uuidRef: UUID) : (BasketPosition) -> Boolean {
    override fun invoke(position: BasketPosition): Boolean {
        return position.uuid == uuidRef || position.parentUuid == uuidRef
    }
}
