/*
 * Creates SharedPreferences for Koin. It resolves the Android Context by type from the Koin
 * context and hands it to getDefaultSharedPrefs in this package.
 */
package pl.evtario.pizzahut.di

import android.content.SharedPreferences
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

internal class SharedPreferencesFactory(
    private val applicationContext: Context
) : Function1<ParameterProvider, SharedPreferences> {
    override fun invoke(
        it: ParameterProvider
    ): SharedPreferences {
        val koinContext = applicationContext.koinContext
        // The lookup is by class, so whatever the registry holds for android.content.Context is
        // used. A non-Context result fails the cast.
        val localApplicationContext: android.content.Context = koinContext.resolveInstance(
            android.content.Context::class,
            ContextEmptyParams,
            BeanClassSearchAll(koinContext, android.content.Context::class)
        ) as android.content.Context
        return pl.evtario.pizzahut.di.getDefaultSharedPrefs(localApplicationContext)
    }
}
