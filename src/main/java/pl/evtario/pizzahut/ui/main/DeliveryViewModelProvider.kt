/*
 * Resolves a DeliveryAddressViewModel from the global Koin context with empty parameters each time
 * it is invoked. The name only chooses the candidate search.
 */
package pl.evtario.pizzahut.ui.main

import android.content.ComponentCallbacks

import org.koin.KoinContext
import org.koin.dsl.context.emptyParameters
import org.koin.standalone.StandAloneContext

internal class DeliveryViewModelProvider(
  private val callbacks: ComponentCallbacks,
  private val name: String
) : () -> DeliveryAddressViewModel {
  override fun invoke(): DeliveryAddressViewModel {
    val parameters = emptyParameters()
    val context = StandAloneContext.koinContext as KoinContext
    // No name searches every definition of the class, and a name narrows the search to definitions
    // registered under it.
    return if (name.isEmpty()) {
      val clazz = DeliveryAddressViewModel::class
      context.resolveInstance(clazz, parameters, BeanSearchAll(context, clazz))
    } else {
      context.resolveInstance(DeliveryAddressViewModel::class, parameters, BeanSearchByName(context, name))
    }
  }
}
