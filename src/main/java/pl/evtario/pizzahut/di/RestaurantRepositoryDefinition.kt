/*
 * Builds a RestaurantRepository by resolving each of its nine dependencies from one Koin context.
 * Each lookup pairs an empty map of parameters with a candidate list from searchAll for that
 * dependency's class. Any registered definition of that type is therefore considered, whatever its
 * name, unlike the by-name helpers that also filter on a name.
 */
package pl.evtario.pizzahut.di

import android.app.Application

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.api.OrderService
import pl.evtario.pizzahut.api.ProductService
import pl.evtario.pizzahut.api.RestaurantService
import pl.evtario.pizzahut.crypto.FileCryptoHelper
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.OrderRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository

/**
 * Holds the DSL Context only to reach its koinContext and bean registry for the lookups in invoke.
 */
internal class RestaurantRepositoryDefinition(private val context: Context) : Function1<ParameterProvider, RestaurantRepository> {
  /**
   * The nine resolved values are passed by position, so their order must follow
   * RestaurantRepository's constructor. The named empty-parameter objects and the inline emptyMap
   * lambdas both give an empty map, so they behave the same.
   */
  override fun invoke(it: ParameterProvider) = RestaurantRepository(context.koinContext.resolveInstance(FileCryptoHelper::class, { emptyMap<String, Any>() }, { context.koinContext.beanRegistry.searchAll(FileCryptoHelper::class) }), context.koinContext.resolveInstance(RestaurantService::class, RestaurantEmptyParams5, { context.koinContext.beanRegistry.searchAll(RestaurantService::class) }), context.koinContext.resolveInstance(AddressRepository::class, { emptyMap<String, Any>() }, { context.koinContext.beanRegistry.searchAll(AddressRepository::class) }), context.koinContext.resolveInstance(ProductService::class, { emptyMap<String, Any>() }, { context.koinContext.beanRegistry.searchAll(ProductService::class) }), context.koinContext.resolveInstance(OrderService::class, { emptyMap<String, Any>() }, { context.koinContext.beanRegistry.searchAll(OrderService::class) }), context.koinContext.resolveInstance(OrderRepository::class, { emptyMap<String, Any>() }, { context.koinContext.beanRegistry.searchAll(OrderRepository::class) }), context.koinContext.resolveInstance(SessionRepository::class, { emptyMap<String, Any>() }, { context.koinContext.beanRegistry.searchAll(SessionRepository::class) }), context.koinContext.resolveInstance(AnalyticsHelper::class, RestaurantEmptyParams9, { context.koinContext.beanRegistry.searchAll(AnalyticsHelper::class) }), context.koinContext.resolveInstance(Application::class, RestaurantEmptyParams33, { context.koinContext.beanRegistry.searchAll(Application::class) }))
}
