/*
 * Builds a LogInAsGuestViewModel for Koin by resolving all four of its dependencies from the held
 * definition context each time it is invoked.
 */
package pl.evtario.pizzahut.di

import android.app.Application

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository
import pl.evtario.pizzahut.repository.UserProfileRepository
import pl.evtario.pizzahut.ui.login.LogInAsGuestViewModel

internal class LogInAsGuestViewModelFactory(
    val context: Context) : (ParameterProvider) -> LogInAsGuestViewModel {
    /**
     * The ParameterProvider goes unused; the constructor takes the restaurant, session and user
     * profile repositories, then the Application, in that order.
     */
    override operator fun invoke(it: ParameterProvider): LogInAsGuestViewModel = LogInAsGuestViewModel(context.get<RestaurantRepository>(), context.get<SessionRepository>(), context.get<UserProfileRepository>(), context.get<Application>())
}
