/*
 * Binds RemoteConfigRepository and StoreRepository to RemoteConfigGoogle and StoreRepositoryGoogle
 * as singletons, so each injection of either interface yields one shared instance.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.module.applicationContext
import pl.evtario.pizzahut.repository.RemoteConfigGoogle
import pl.evtario.pizzahut.repository.RemoteConfigRepository
import pl.evtario.pizzahut.repository.StoreRepository
import pl.evtario.pizzahut.repository.StoreRepositoryGoogle

val platformModule = applicationContext {
    bean<RemoteConfigRepository> { RemoteConfigGoogle() }

    bean<StoreRepository> { StoreRepositoryGoogle() }
}
