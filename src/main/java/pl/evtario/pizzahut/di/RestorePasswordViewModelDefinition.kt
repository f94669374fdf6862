/*
 * Builds a RestorePasswordViewModel from Koin by resolving each constructor argument by type,
 * passing an empty-parameter object and a search over all definitions of that type.
 */
package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.repository.LoginRepository
import pl.evtario.pizzahut.ui.login.RestorePasswordViewModel

internal class RestorePasswordViewModelDefinition(private val context: Context) : Function1<ParameterProvider, RestorePasswordViewModel> {

    override fun invoke(it: ParameterProvider): RestorePasswordViewModel {
        // Application is resolved before LoginRepository to match the constructor order; each
        // result is cast, so a mismatched type throws ClassCastException.
        return RestorePasswordViewModel(
                context.koinContext.resolveInstance(Application::class, RestorePasswordEmptyParams5, RestorePasswordApplicationSearch(context.koinContext, Application::class)) as Application,
                context.koinContext.resolveInstance(LoginRepository::class, RestorePasswordEmptyParams7, RestorePasswordLoginSearch(context.koinContext, LoginRepository::class)) as LoginRepository
        )
    }
}
