/*
 * Parameter provider that always returns an empty map, passing no values.
 */
package pl.evtario.pizzahut.di

internal object SessionRepositoryEmptyParameters : () -> Map<String, Any> {

    public override fun invoke(): Map<String, Any> = mapOf()
}
