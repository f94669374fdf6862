/*
 * Builds a RegisterViewModel when invoked, taking its three constructor arguments from the held
 * Koin context.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.ui.login.register.RegisterViewModel

internal class RegisterViewModelFactory(private val applicationContext: Context) : (ParameterProvider) ->
    RegisterViewModel {
    override fun invoke(it: ParameterProvider): RegisterViewModel {
        // Each get() picks its dependency by the type inferred from the constructor parameter in
        // that position.
        return RegisterViewModel(
            applicationContext.get(),
            applicationContext.get(),
            applicationContext.get()
        )
    }
}
