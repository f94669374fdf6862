/*
 * Supplies the empty parameter map used by BasketSummaryViewModelFactory's dependency lookups.
 */
package pl.evtario.pizzahut.di

internal object BasketSummaryNoParams: Function0<Map<String,Any>> {
	override fun invoke(): Map<String,Any> = emptyMap()
}
