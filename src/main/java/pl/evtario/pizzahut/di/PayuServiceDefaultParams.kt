/*
 * Function object that gives the PayuService Retrofit lookup an empty Koin parameter map.
 */
package pl.evtario.pizzahut.di

object PayuServiceDefaultParams : () -> Map<String, Any> {
    override operator fun invoke(): Map<String, Any> = emptyMap()
}
