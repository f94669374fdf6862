/*
 * Returns an empty parameter map, used when resolving the authorization service.
 */
package pl.evtario.pizzahut.di


object AuthorizedEmptyParams4 : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> =
            emptyMap()
}
