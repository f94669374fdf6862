/*
 * Returns an empty parameter map, used when resolving the authorized client's builder.
 */
package pl.evtario.pizzahut.di


object AuthorizedEmptyParams2 : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> =
            emptyMap()
}
