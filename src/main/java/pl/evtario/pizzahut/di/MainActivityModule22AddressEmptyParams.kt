/*
 * Stateless singleton that returns an empty String-to-Any parameter map on every call.
 */
package pl.evtario.pizzahut.di

import kotlin.jvm.internal.Lambda

public object MainActivityModule22AddressEmptyParams : Lambda<Map<String, Any>>(0),
        Function0<Map<String, Any>> {
  override operator fun invoke(): Map<String, Any> = emptyMap<String,Any>()
}
