/*
 * Function object that gives the invoices service's Retrofit lookup an empty Koin parameter map.
 */
package pl.evtario.pizzahut.di

object InvoicesServiceDefaultParams : () -> Map<String, Any> {
    override operator fun invoke(): Map<String, Any> = emptyMap()
}
