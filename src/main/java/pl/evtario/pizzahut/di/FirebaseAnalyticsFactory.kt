/*
 * Produces the FirebaseAnalytics instance for injection: an Android Context is resolved from the
 * Koin context with no parameters and a FirebaseBeans lookup on that type, cast, then handed to
 * FirebaseAnalytics.getInstance.
 */
package pl.evtario.pizzahut.di

import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

internal class FirebaseAnalyticsFactory(
        private val applicationContext: Context
) :
        Function1<ParameterProvider, FirebaseAnalytics> {

	override fun invoke(it: ParameterProvider): FirebaseAnalytics {
		val contextParams = applicationContext.koinContext.resolveInstance<Any>(
					android.content.Context::class,
					FirebaseEmptyParams,
					FirebaseBeans(
							applicationContext.koinContext, android.content.Context::class
					)
			)
		return FirebaseAnalytics.getInstance(
				contextParams as android.content.Context
		)
	}

}
