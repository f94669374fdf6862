/*
 * Builds a CouponsRepository on demand from the Koin context: a CouponsService is resolved with an
 * empty parameter supplier and a CouponsBeans lookup over that class, then cast and passed to the
 * constructor, which throws if the instance has another type.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.api.CouponsService
import pl.evtario.pizzahut.repository.CouponsRepository

internal class CouponsRepositoryFactory(
        private val applicationContext: Context
) :
        Function1<ParameterProvider, CouponsRepository> {

    override fun invoke(it: ParameterProvider): CouponsRepository {
        val couponsServiceParams = applicationContext.koinContext.resolveInstance<Any>(
                    CouponsService::class,
                    CouponsEmptyParams,
                    CouponsBeans(
                            applicationContext.koinContext, CouponsService::class
                    )
            )
        return CouponsRepository(
                couponsServiceParams as CouponsService
        )
    }

}
