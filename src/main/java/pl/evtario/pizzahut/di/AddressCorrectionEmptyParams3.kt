/*
 * Returns an empty string-to-value parameter map whenever it is invoked.
 */
package pl.evtario.pizzahut.di

object AddressCorrectionEmptyParams3 : Function0<Map<String, Any>> {
  override fun invoke() = emptyMap<String, Any>()
}
