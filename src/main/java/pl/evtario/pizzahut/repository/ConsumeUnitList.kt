/*
 * Collapses a list of Unit results into a single Unit, discarding the list.
 */
package pl.evtario.pizzahut.repository

import io.reactivex.functions.Function

internal object ConsumeUnitList : Function<List<Unit>, Unit> {
    override fun apply(list: List<Unit>) {}

}
