/*
 * Gives the AnalyticsHelper lookup an empty map of parameters.
 */
package pl.evtario.pizzahut.di

internal object RestaurantEmptyParams9 : Function0<Map<String, Any>> {
  override fun invoke() = emptyMap<String, Any>()
}
