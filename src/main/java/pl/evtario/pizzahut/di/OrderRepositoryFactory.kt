/*
 * Assembles an OrderRepository from seven dependencies held in the Koin context: an Android
 * Context, a Jackson ObjectMapper, OrderService, PayuService, AddressRepository, AnalyticsHelper
 * and SessionRepository. Each is resolved in turn with the same call shape, a target class, a
 * parameter supplier and a lookup function bound to that class, and comes back typed as Any. The
 * results are cast only in the final constructor call, so no repository is built until all seven
 * resolutions have returned.
 */
package pl.evtario.pizzahut.di

import com.fasterxml.jackson.databind.ObjectMapper
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.api.OrderService
import pl.evtario.pizzahut.api.PayuService
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.OrderRepository
import pl.evtario.pizzahut.repository.SessionRepository

internal class OrderRepositoryFactory(
		private val applicationContext: Context
) :
		Function1<ParameterProvider, OrderRepository> {

	/**
	 * Resolutions run sequentially in the order written; none uses another's result, so reordering
	 * them changes only which lookup happens first.
	 */
	override fun invoke(it: ParameterProvider): OrderRepository {
		val contextParams = applicationContext.koinContext.resolveInstance<Any>(
						android.content.Context::class,
						ContextEmptyParams,
						SearchAllByClass(
								applicationContext.koinContext, android.content.Context::class
						)
				)
		// Unlike the other six, the mapper lookup goes through ObjectMapperBeansByType, which
		// calls searchAll on the class it is given.
		val mapperParams = applicationContext.koinContext.resolveInstance<Any>(
						com.fasterxml.jackson.databind.ObjectMapper::class,
						ObjectMapperEmptyParams,
						ObjectMapperBeansByType(
								applicationContext.koinContext, com.fasterxml.jackson.databind.ObjectMapper::class
						)
				)
		val orderServiceParams = applicationContext.koinContext.resolveInstance<Any>(
						pl.evtario.pizzahut.api.OrderService::class,
						EmptyParameters,
						SearchAllByClass(
								applicationContext.koinContext, pl.evtario.pizzahut.api.OrderService::class
						)
				)
		val payuParams = applicationContext.koinContext.resolveInstance<Any>(
						pl.evtario.pizzahut.api.PayuService::class,
						PayuServiceEmptyParams,
						SearchAllByClass(
								applicationContext.koinContext, pl.evtario.pizzahut.api.PayuService::class
						)
				)
		val addressRepositoryParams = applicationContext.koinContext.resolveInstance<Any>(
						pl.evtario.pizzahut.repository.AddressRepository::class,
						EmptyParameters,
						SearchAllByClass(
								applicationContext.koinContext, pl.evtario.pizzahut.repository.AddressRepository::class
						)
				)
		val analyticsParams = applicationContext.koinContext.resolveInstance<Any>(
						pl.evtario.pizzahut.analytics.AnalyticsHelper::class,
						EmptyParameters,
						SearchAllByClass(
								applicationContext.koinContext, pl.evtario.pizzahut.analytics.AnalyticsHelper::class
						)
				)
		val sessionParams = applicationContext.koinContext.resolveInstance<Any>(
						pl.evtario.pizzahut.repository.SessionRepository::class,
						EmptyParameters,
						SearchAllByClass(
								applicationContext.koinContext, pl.evtario.pizzahut.repository.SessionRepository::class
						)
				)
		// Arguments must keep the constructor's parameter order; each as-cast throws
		// ClassCastException if a resolved instance is not of the expected type.
		return OrderRepository(
				contextParams as android.content.Context,
				mapperParams as ObjectMapper,
				orderServiceParams as OrderService,
				payuParams as PayuService,
				addressRepositoryParams as AddressRepository,
				analyticsParams as AnalyticsHelper,
				sessionParams as SessionRepository
		)
	}

}
