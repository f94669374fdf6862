/*
 * Creates the coupons screen view model on demand, resolving both of its repositories from the
 * shared Koin context. Each dependency is resolved with an empty-parameter provider and a
 * search-all lambda over its class, and the untyped result is cast to the expected repository
 * type.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.repository.CouponsRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.ui.coupons.CouponsScreenViewModel

// Builds the view model with its repositories resolved from the Koin context.
internal class CouponsScreenViewModelFactory(private val applicationContext: Context) :
    (ParameterProvider) -> CouponsScreenViewModel {

    /**
     * Arguments are resolved in constructor order, coupons repository first, then restaurant
     * repository; if the context returns an object of another type, the cast throws
     * ClassCastException.
     */
    override fun invoke(it: ParameterProvider) =
        CouponsScreenViewModel(applicationContext.koinContext
            .resolveInstance(CouponsRepository::class, CouponsScreenCouponsEmptyParameters,
                CouponsScreenCouponsSearchAll(applicationContext.koinContext,
                    CouponsRepository::class)) as CouponsRepository,
                applicationContext.koinContext
                    .resolveInstance(RestaurantRepository::class, CouponsScreenRestaurantsEmptyParameters,
                        CouponsScreenRestaurantsSearchAll(applicationContext.koinContext,
                            RestaurantRepository::class)) as RestaurantRepository)
}
