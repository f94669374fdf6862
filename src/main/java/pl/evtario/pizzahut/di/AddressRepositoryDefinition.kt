/*
 * Builds an AddressRepository by resolving its four constructor dependencies from the Koin
 * context: a FileCryptoHelper, an AddressService, a RestaurantService and SharedPreferences. The
 * dependencies are resolved in argument order, so the order of the blocks must match the
 * AddressRepository constructor.
 */
package pl.evtario.pizzahut.di

import android.content.SharedPreferences
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.api.AddressService
import pl.evtario.pizzahut.api.RestaurantService
import pl.evtario.pizzahut.crypto.FileCryptoHelper
import pl.evtario.pizzahut.repository.AddressRepository

class AddressRepositoryDefinition(private val context: Context) : (ParameterProvider) -> AddressRepository {
    /**
     * Each argument is resolved by class alone, never by name, and cast to its expected type; a
     * resolved object of another type makes the cast throw ClassCastException.
     */
    override fun invoke(it: ParameterProvider): AddressRepository = AddressRepository(
        context.koinContext.let { koinContext ->
            val clazz = FileCryptoHelper::class
            // The empty map passes no injection parameters, and the last lambda supplies every
            // definition registered for FileCryptoHelper as candidates.
            koinContext.resolveInstance(
                clazz,
                { emptyMap<String, Any>() }
            ) { koinContext.beanRegistry.searchAll(clazz) } as FileCryptoHelper
        },
        context.koinContext.let { koinContext ->
            val clazz = AddressService::class
            koinContext.resolveInstance(
                clazz,
                { emptyMap<String, Any>() }
            ) { koinContext.beanRegistry.searchAll(clazz) } as AddressService
        },
        context.koinContext.let { koinContext ->
            val clazz = RestaurantService::class
            koinContext.resolveInstance(
                clazz,
                { emptyMap<String, Any>() }
            ) { koinContext.beanRegistry.searchAll(clazz) } as RestaurantService
        },
        context.koinContext.let { koinContext ->
            val clazz = SharedPreferences::class
            koinContext.resolveInstance(
                clazz,
                { emptyMap<String, Any>() }
            ) { koinContext.beanRegistry.searchAll(clazz) } as SharedPreferences
        }
    )
}
