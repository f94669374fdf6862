package pl.evtario.pizzahut.di

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.squareup.picasso.Picasso
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module.applicationContext
import pl.evtario.pizzahut.BuildConfig
import pl.evtario.pizzahut.api.AddressService
import pl.evtario.pizzahut.api.AuthorizationService
import pl.evtario.pizzahut.api.CouponsService
import pl.evtario.pizzahut.api.ErrorParser
import pl.evtario.pizzahut.api.InvoicesService
import pl.evtario.pizzahut.api.LoginService
import pl.evtario.pizzahut.api.OrderService
import pl.evtario.pizzahut.api.PayuService
import pl.evtario.pizzahut.api.ProductService
import pl.evtario.pizzahut.api.RestaurantService
import pl.evtario.pizzahut.api.UserService
import pl.evtario.pizzahut.repository.SessionRepository
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * Koin module wiring HTTP clients, JSON mapping and the Retrofit API services; beans are
 * singletons resolved by type or by the name given.
 */
val networkModule = applicationContext {
    bean { OkHttpClient.Builder() }
    // Client with no interceptors, for calls made before a session token exists.
    bean("notauthorized") {
        OkHttpClient.Builder()
                .build()
    }
    bean("default") {
        OkHttpClient.Builder()
                // attaches the session's auth token to every request
                .addInterceptor { chain ->
                    val authToken = get<SessionRepository>().authTokenAsHeader

                    val request = chain.request()
                            .newBuilder()
                            .header("Authorization", authToken)
                            .build()
                    // The header call replaces any Authorization value already set on the request.
                    chain.proceed(request)
                }
                .addInterceptor(HttpLoggingInterceptor().apply {
                    // Bodies are logged only in debug builds, keeping tokens and payloads out of
                    // release logs.
                    level = if (BuildConfig.DEBUG) {
                        HttpLoggingInterceptor.Level.BODY
                    } else {
                        HttpLoggingInterceptor.Level.NONE
                    }
                })
                .cache(get<Cache>())
                .build()
    }

    // Disk cache of 10 * 1024 * 1024 = 10485760 bytes (10 MiB) in the app cache directory.
    bean { Cache(androidContext().cacheDir, (10 * 1024 * 1024).toLong()) }
    bean { jacksonObjectMapper().configurePizzaHutJacksonMapper() }
    // Uses the unnamed-token client, since authorization runs before a token can be attached.
    bean { AuthorizationService.create(get("notauthorized"), get()) }
    bean { Picasso.Builder(androidContext()).build() }


    // Every service below shares this instance, so all of them send the session token.
    bean {
        Retrofit.Builder()
                .baseUrl(BuildConfig.HOST)
                .client(get("default"))
                .addConverterFactory(JacksonConverterFactory.create(get()))
                .build()
    }


    bean { SessionRepository(get(), get()) }

    bean { RestaurantService.create(get(), get()) }
    bean { ProductService.create(get(), get()) }
    bean { AddressService.create(get(), get()) }
    bean { LoginService.create(get(), get()) }
    bean { OrderService.create(get(), get()) }
    bean { PayuService.create(get(), get()) }
    bean { UserService.create(get(), get()) }
    bean { InvoicesService.create(get(), get()) }
    bean { CouponsService.create(get(), get()) }
    bean { ErrorParser.create(get()) }

}
