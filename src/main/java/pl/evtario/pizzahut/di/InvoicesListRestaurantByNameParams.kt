/*
 * Parameter source for restaurant resolution that always gives an empty map.
 */
package pl.evtario.pizzahut.di

object InvoicesListRestaurantByNameParams : () -> Map<String, Any> {

    override fun invoke(): Map<String, Any> = emptyMap()
}
