/*
 * Function object returning an empty String-to-Any parameter map whenever it is invoked.
 */
package pl.evtario.pizzahut.di

object ObjectMapperEmptyParams : () -> Map<String, Any> {
    override operator fun invoke(): Map<String, Any> = emptyMap()
}
