/*
 * Stateless singleton that returns an empty String-to-Any parameter map whenever invoked.
 */
package pl.evtario.pizzahut.di

import kotlin.jvm.internal.Lambda

public object MainActivityModule22ApplicationEmptyParams : Lambda<Map<String, Any>>(0),
        Function0<Map<String, Any>> {
  override operator fun invoke(): Map<String, Any> = emptyMap<String,Any>()
}
