/*
 * Supplies an empty parameter map when an UpdateRepository instance is resolved.
 */
package pl.evtario.pizzahut.di

object UpdateRepositoryEmptyParams : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
