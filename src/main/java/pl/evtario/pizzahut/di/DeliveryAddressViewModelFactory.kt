/*
 * Builds a DeliveryAddressViewModel when invoked, taking all four of its constructor arguments
 * from the held Koin context.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.ui.main.DeliveryAddressViewModel

internal class DeliveryAddressViewModelFactory(private val applicationContext: Context) : (ParameterProvider) -> DeliveryAddressViewModel {
    override fun invoke(it: ParameterProvider): DeliveryAddressViewModel {
        // Each get() resolves a dependency by the type Kotlin infers from the matching constructor
        // parameter.
        return DeliveryAddressViewModel(
            applicationContext.get(),
            applicationContext.get(),
            applicationContext.get(),
            applicationContext.get()
        )
    }
}
