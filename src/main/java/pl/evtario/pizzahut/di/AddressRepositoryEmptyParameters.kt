/*
 * Parameter provider that always yields an empty map, supplying no injection values.
 */
package pl.evtario.pizzahut.di

internal object AddressRepositoryEmptyParameters : () -> Map<String, Any> {

    public override fun invoke(): Map<String, Any> = mapOf()
}
