/*
 * Returns an empty parameter map, with the same shape as UpdateRepositoryEmptyParams.
 */
package pl.evtario.pizzahut.di

object UpdateRepositoryNamedEmptyParams : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
