/*
 * Builds a LoginByMailViewModel from the Koin context by resolving its five constructor
 * dependencies: Application, LoginRepository, RestaurantRepository, SessionRepository and
 * UserProfileRepository. Each one goes through resolveInstance with an empty parameter map and a
 * lambda that searches all registry definitions of that type. The search runs only when
 * resolveInstance calls that lambda. The view model constructor is called anew on every invoke.
 */
package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.repository.LoginRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository
import pl.evtario.pizzahut.repository.UserProfileRepository
import pl.evtario.pizzahut.ui.login.LoginByMailViewModel

/**
 * Keeps the DSL Context so that each invoke reaches its koinContext and that context's
 * beanRegistry.
 */
class LoginByMailViewModelDefinition(private val context: Context) : Function1<ParameterProvider, LoginByMailViewModel> {
    override fun invoke(it: ParameterProvider) : LoginByMailViewModel {
        // The arguments are passed by position, so they must stay in the order of
        // LoginByMailViewModel's constructor parameters. Each lookup matches by type with
        // searchAll, not by name.
        return LoginByMailViewModel(
            context.koinContext.let { koinContext -> koinContext.resolveInstance<Application>(
                Application::class,
                { mapOf()},
                { koinContext.beanRegistry.searchAll(Application::class) }
            ) },
            context.koinContext.let { koinContext -> koinContext.resolveInstance<LoginRepository>(
            LoginRepository::class,
            { mapOf()},
            { koinContext.beanRegistry.searchAll(LoginRepository::class) }
        ) },
            context.koinContext.let { koinContext -> koinContext.resolveInstance<RestaurantRepository>(
            RestaurantRepository::class,
            { mapOf()},
            { koinContext.beanRegistry.searchAll(RestaurantRepository::class) }
        ) },
            context.koinContext.let { koinContext -> koinContext.resolveInstance<SessionRepository>(
            SessionRepository::class,
            { mapOf()},
            { koinContext.beanRegistry.searchAll(SessionRepository::class) }
        ) },
            context.koinContext.let { koinContext -> koinContext.resolveInstance<UserProfileRepository>(
            UserProfileRepository::class,
            { mapOf()},
            { koinContext.beanRegistry.searchAll(UserProfileRepository::class) }
        ) }
        )

    }
}
