/*
 * Function object that supplies an empty Koin parameter map for ObjectMapper resolution.
 */
package pl.evtario.pizzahut.di

object ObjectMapperDefaultParams : () -> Map<String, Any> {
    override operator fun invoke(): Map<String, Any> = emptyMap()
}
