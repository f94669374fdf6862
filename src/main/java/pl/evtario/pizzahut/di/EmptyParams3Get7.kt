/*
 * Empty parameter map LoginRepositoryFactory passes when resolving LoginService.
 */
package pl.evtario.pizzahut.di

internal object EmptyParams3Get7 : Function0<Map<String, Any>> {
    override operator fun invoke(): Map<String, Any> { return emptyMap() }
}
