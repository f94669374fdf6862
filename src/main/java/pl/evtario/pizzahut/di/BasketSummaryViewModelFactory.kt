/*
 * Builds a BasketSummaryViewModel by resolving its six constructor dependencies from the Koin
 * context held by the given DSL context. Each call to resolveInstance receives the dependency's
 * class, BasketSummaryNoParams as its parameter supplier, and a function returning candidate bean
 * definitions. Each result is cast to the expected type.
 */
package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository
import pl.evtario.pizzahut.repository.UserProfileRepository
import pl.evtario.pizzahut.ui.basket.BasketSummaryViewModel

/**
 * applicationContext is the Koin DSL context, not an Android Context, and its koinContext must
 * hold definitions for all six types.
 */
internal class BasketSummaryViewModelFactory(private val applicationContext: Context) : (ParameterProvider) -> BasketSummaryViewModel {
	/**
	 * The ParameterProvider is ignored. Arguments are positional, so their order must match the
	 * BasketSummaryViewModel constructor. Only AddressRepository uses an inline searchAll lambda.
	 * A failed "as" cast throws ClassCastException.
	 */
	override fun invoke(it: ParameterProvider): BasketSummaryViewModel = BasketSummaryViewModel(applicationContext.koinContext.resolveInstance(RestaurantRepository::class,
		BasketSummaryNoParams,
		SearchAllByClass(applicationContext.koinContext,
			RestaurantRepository::class)) as RestaurantRepository,
	applicationContext.koinContext.resolveInstance(AddressRepository::class,
		BasketSummaryNoParams,
		{ applicationContext.koinContext.beanRegistry.searchAll(AddressRepository::class) }) as AddressRepository,
	applicationContext.koinContext.resolveInstance(SessionRepository::class,
		BasketSummaryNoParams,
		SearchAllByClass(applicationContext.koinContext,
			SessionRepository::class)) as SessionRepository,
	applicationContext.koinContext.resolveInstance(UserProfileRepository::class,
		BasketSummaryNoParams,
		SearchAllByClass(applicationContext.koinContext,
			UserProfileRepository::class)) as UserProfileRepository,
	applicationContext.koinContext.resolveInstance(AnalyticsHelper::class,
		BasketSummaryNoParams,
		SearchAllByClass(applicationContext.koinContext,
			AnalyticsHelper::class)) as AnalyticsHelper,
	applicationContext.koinContext.resolveInstance(Application::class,
		BasketSummaryNoParams,
		SearchAllByClass(applicationContext.koinContext,
			Application::class)) as Application)
}
