/*
 * Builds a Picasso instance for Koin. It resolves an Android Context by type alone and the
 * OkHttpClient registered as "notauthorized", then hands both to picasso(). Arguments are
 * evaluated left to right, so a failed Context lookup stops before the client is resolved.
 */
package pl.evtario.pizzahut.di

import com.squareup.picasso.Picasso

import okhttp3.OkHttpClient

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

@Suppress("JAVA_CLASS_ON_COMPANION", "UNCHECKED_CAST")
internal class PicassoProvider(private val applicationContext: Context) : (ParameterProvider) -> Picasso {
    override fun invoke(it: ParameterProvider) =
        picasso(
            applicationContext.koinContext.resolveInstance(android.content.Context::class as kotlin.reflect.KClass<android.content.Context>, {
                // Neither dependency takes parameters, so each lookup gets an empty map.
                emptyMap<String, Any>()
            }, PicassoAllBeans8(applicationContext.koinContext, (android.content.Context::class as kotlin.reflect.KClass<*>))) //RESOLVE android.content.Context::class by name null
            , applicationContext.koinContext.resolveInstance(OkHttpClient::class as kotlin.reflect.KClass<OkHttpClient>, {
                emptyMap<String, Any>()
            }, NamedClientSearch(applicationContext.koinContext, "notauthorized")) as OkHttpClient //RESOLVE OkHttpClient::class by name "notauthorized"
        )
}
