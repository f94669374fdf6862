/*
 * Creates a RateDialogRepository whose only dependency is an Android Context, resolved from the
 * Koin context with an empty parameter supplier and a RateDialogBeans lookup over
 * android.content.Context, then cast and passed to the constructor; the cast throws if the
 * instance has another type.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.repository.RateDialogRepository

internal class RateDialogRepositoryFactory(
        private val applicationContext: Context
) :
        Function1<ParameterProvider, RateDialogRepository> {

    override fun invoke(it: ParameterProvider): RateDialogRepository {
        val contextParams = applicationContext.koinContext.resolveInstance<Any>(
                    android.content.Context::class,
                    RateDialogEmptyParams,
                    RateDialogBeans(
                            applicationContext.koinContext, android.content.Context::class
                    )
            )
        return RateDialogRepository(
                contextParams as android.content.Context
        )
    }

}
