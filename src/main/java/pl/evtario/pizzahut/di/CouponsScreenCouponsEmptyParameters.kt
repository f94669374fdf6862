/*
 * Parameter provider that always returns an empty map, passing no values.
 */
package pl.evtario.pizzahut.di

internal object CouponsScreenCouponsEmptyParameters : () -> Map<String, Any> {

    override fun invoke(): Map<String, Any> = mapOf()
}
