/*
 * Builds a RestaurantDetailsViewModel by resolving its Application, AddressRepository and
 * RestaurantRepository from the Koin context. For each lookup, Koin receives an empty-parameter
 * object and a function that searches the bean registry by class. The result is then cast to the
 * expected type.
 */
package pl.evtario.pizzahut.di

import android.app.Application
import kotlin.jvm.internal.Lambda
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.ui.restaurants.RestaurantDetailsViewModel

/**
 * applicationContext is a Koin DSL Context, not an Android Context. Only its koinContext is read.
 */
internal class MainActivityModule22(
    private val applicationContext:
    Context) : Lambda<RestaurantDetailsViewModel>(1),
        Function1<ParameterProvider, RestaurantDetailsViewModel> {
  override operator fun invoke(it: ParameterProvider): RestaurantDetailsViewModel {
    val param0: Application = applicationContext.koinContext.resolveInstance(Application::class,
        MainActivityModule22ApplicationEmptyParams,
        MainActivityModule22ApplicationAllByClass(applicationContext.koinContext,
        Application::class)) as Application
    val param1: AddressRepository = applicationContext.koinContext.resolveInstance(AddressRepository::class,
        MainActivityModule22AddressEmptyParams,
        MainActivityModule22AddressAllByClass(applicationContext.koinContext,
        AddressRepository::class)) as AddressRepository
    val param2: RestaurantRepository = applicationContext.koinContext.resolveInstance(RestaurantRepository::class,
        MainActivityModule22RestaurantEmptyParams,
        MainActivityModule22RestaurantAllByClass(applicationContext.koinContext,
        RestaurantRepository::class)) as RestaurantRepository
    // If any cast above fails, a ClassCastException is thrown and no view model is built.
    return RestaurantDetailsViewModel(param0, param1, param2)
  }
}
