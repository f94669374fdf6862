/*
 * Returns an empty map of named parameters on every invocation of invoke.
 */
package pl.evtario.pizzahut.di

object AddressCorrectionEmptyParams7 : Function0<Map<String, Any>> {
  override fun invoke() = emptyMap<String, Any>()
}
