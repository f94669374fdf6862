/*
 * Supplies SetsConfigViewModel instances to Koin: each invoke resolves a RestaurantRepository and
 * an AnalyticsHelper from the koinContext of the held Context and passes both to the constructor.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.ui.productconfig.SetsConfigViewModel

internal class MainActivityModule18(private val context: Context) : (ParameterProvider) -> SetsConfigViewModel  {
    /**
     * Builds a SetsConfigViewModel from the RestaurantRepository and AnalyticsHelper resolved in Koin.
     */
    override operator fun invoke(it: ParameterProvider): SetsConfigViewModel {
        // Arguments follow the constructor order, repository first and analytics second; each
        // lookup pairs an empty parameter map with a search over all definitions registered for
        // that class.
        return SetsConfigViewModel(
        		this.context.koinContext.resolveInstance<RestaurantRepository>(RestaurantRepository::class, MainActivityModule18Get3, MainActivityModule18Get4(this.context.koinContext, RestaurantRepository::class)),
        		this.context.koinContext.resolveInstance<AnalyticsHelper>(AnalyticsHelper::class, MainActivityModule18Get7, MainActivityModule18Get8(this.context.koinContext, AnalyticsHelper::class)))
    }
}
