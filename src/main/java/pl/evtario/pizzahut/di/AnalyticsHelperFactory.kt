/*
 * Builds an AnalyticsHelper for Koin by resolving a FirebaseAnalytics and an AppEventsLogger from
 * the Koin context and passing both to its constructor. Each lookup pairs the wanted class with an
 * empty parameter supplier and a BeanClassSearchAll over that class.
 */
package pl.evtario.pizzahut.di

import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.analytics.AnalyticsHelper

internal class AnalyticsHelperFactory(
    private val applicationContext: Context
) : Function1<ParameterProvider, AnalyticsHelper> {
    override fun invoke(
        it: ParameterProvider
    ): AnalyticsHelper {

        // The two lookups are independent, and each reads koinContext again. If a lookup yields
        // something other than the requested type, the cast throws.
        val koinContext = applicationContext.koinContext
        val firebaseAnalytics: FirebaseAnalytics =
            koinContext.resolveInstance(
                FirebaseAnalytics::class,
                FirebaseAnalyticsEmptyParams,
                BeanClassSearchAll(koinContext, FirebaseAnalytics::class)
            ) as FirebaseAnalytics

        val koinContext1 = applicationContext.koinContext
        val appEventLogger: AppEventsLogger =
            koinContext1.resolveInstance(
                AppEventsLogger::class,
                AppEventsLoggerEmptyParams,
                BeanClassSearchAll(koinContext1, AppEventsLogger::class)
            ) as AppEventsLogger
        return AnalyticsHelper(firebaseAnalytics, appEventLogger)
    }
}
