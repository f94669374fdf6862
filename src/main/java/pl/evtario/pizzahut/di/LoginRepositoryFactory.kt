/*
 * Builds a LoginRepository from four dependencies pulled out of the Koin context held by the given
 * DSL Context. Each dependency is resolved by class through resolveInstance, with an EmptyParams
 * object supplying an empty parameter map and an AllBeans helper that lists every registered
 * definition of that class, and the result is then cast to the expected type.
 */
package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.api.LoginService
import pl.evtario.pizzahut.repository.LoginRepository
import pl.evtario.pizzahut.repository.SessionRepository

internal class LoginRepositoryFactory(private val applicationContext: Context) :
    Function1<ParameterProvider, LoginRepository> {
    override operator fun invoke(it: ParameterProvider): LoginRepository {
        // Kotlin evaluates arguments left to right, so lookups happen in constructor order:
        // Application, LoginService, SessionRepository, AnalyticsHelper; a failing lookup or
        // mismatched cast throws before the repository is created.
        return LoginRepository(applicationContext.koinContext.resolveInstance<Application>(
            Application::class,
            EmptyParams3Get3,
            AllBeans3Get4(applicationContext.koinContext,
                Application::class)) as Application,
            applicationContext.koinContext.resolveInstance<LoginService>(LoginService::class,
                EmptyParams3Get7,
                AllBeans3Get8(applicationContext.koinContext,
                    LoginService::class)) as LoginService,
            applicationContext.koinContext.resolveInstance<SessionRepository>(
                SessionRepository::class,
                EmptyParams3Get11,
                AllBeans3Get12(applicationContext.koinContext,
                    SessionRepository::class)) as SessionRepository,
            applicationContext.koinContext.resolveInstance<AnalyticsHelper>(
                AnalyticsHelper::class,
                EmptyParams3Get15,
                AllBeans3Get16(applicationContext.koinContext,
                    AnalyticsHelper::class)) as AnalyticsHelper)}
}
