/*
 * Returns an empty parameter map, used when resolving the session repository.
 */
package pl.evtario.pizzahut.di


object AuthorizedEmptyParams6 : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> =
            emptyMap()
}
