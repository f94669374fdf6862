/*
 * Builds the app's HTTP stack with Koin: one builder recipe with 60-second timeouts and a disk
 * cache, two clients made from it, a Jackson mapper, and a Retrofit from which the API services
 * are created. Each client starts from a fresh builder, so the logging and token interceptors of
 * the "default" client stay out of the "notauthorized" one. The authorized client gets its session
 * token through AuthorizationService, which sits on its own tokenless Retrofit, and keeps it in
 * SessionRepository behind a shared lock. The services created from the shared Retrofit all go
 * through the authorized client.
 */
package pl.evtario.pizzahut.di

import android.content.Context
import android.graphics.Bitmap
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.PropertyAccessor
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.jakewharton.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.dsl.module.applicationContext
import pl.evtario.pizzahut.BuildConfig
import pl.evtario.pizzahut.api.AddressService
import pl.evtario.pizzahut.api.AuthorizationService
import pl.evtario.pizzahut.api.CouponsService
import pl.evtario.pizzahut.api.ErrorParser
import pl.evtario.pizzahut.api.GetTokenBody
import pl.evtario.pizzahut.api.InvoicesService
import pl.evtario.pizzahut.api.LoginService
import pl.evtario.pizzahut.api.OrderService
import pl.evtario.pizzahut.api.PayuService
import pl.evtario.pizzahut.api.ProductService
import pl.evtario.pizzahut.api.RestaurantService
import pl.evtario.pizzahut.api.RxErrorHandlingCallAdapterFactory
import pl.evtario.pizzahut.api.UserService
import pl.evtario.pizzahut.repository.SessionRepository
import pl.evtario.pizzahut.util.StethoUtils
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import timber.log.Timber
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

val networkModule = applicationContext {
    // A factory, not a bean: each get() of the builder yields a new one, so interceptors added for
    // one client never reach another.
    factory { httpClientBuilder(get(), get()) }
    // Client with no session token, for calls made before a session token exists.
    bean("notauthorized") {
        httpClient(get())
    }
    bean("default") {
        // The logging interceptor is added before the token interceptor, so it runs first and logs
        // the request as it was before the token headers were added, and the final response after
        // any retry.
        httpClientAuthorized(get<OkHttpClient.Builder>()
                .addInterceptor(HttpLoggingInterceptor().apply {
                    level = if (BuildConfig.DEBUG) {
                        HttpLoggingInterceptor.Level.BODY
                    } else {
                        HttpLoggingInterceptor.Level.NONE
                    }
                }), get(), get()
        )
    }

    bean { cache(get()) }
    // Single configured mapper used for JSON conversion by both Retrofit instances.
    bean { jacksonObjectMapper().configurePizzaHutJacksonMapper() }
    // Uses a client with no session token, since authorization runs before a token can be attached.
    bean { authorizationService(BuildConfig.API_URL_OAUTH,
        get(),
        get(),
        get()) }
    bean {
        // Images load through the tokenless client, so they never trigger a token refresh; as a
        // bean this runs once, and setSingletonInstance may be called only once.
        picasso(
            get(),
            get("notauthorized")
        )
    }


    bean {
        retrofit(
            BuildConfig.API_URL,
            get<OkHttpClient>("default"),
            get(),
            get())
    }


    bean { SessionRepository(get(), get()) }

    // Each service is created once from the shared Retrofit, so every call uses the authorized
    // client and its token handling.
    bean { get<Retrofit>().createWebService<RestaurantService>() }
    bean { get<Retrofit>().createWebService<ProductService>() }
    bean { get<Retrofit>().createWebService<AddressService>() }
    bean { get<Retrofit>().createWebService<LoginService>() }
    bean { get<Retrofit>().createWebService<OrderService>() }
    bean { get<Retrofit>().createWebService<PayuService>() }
    bean { get<Retrofit>().createWebService<UserService>() }
    bean { get<Retrofit>().createWebService<InvoicesService>() }
    bean { get<Retrofit>().createWebService<CouponsService>() }
    bean { ErrorParser(get()) }

}

/**
 * 20 × 1024 × 1024 = 20,971,520 bytes of disk for cached responses.
 */
const val CACHE_SIZE = 20L * 1024L * 1024L

fun cache(context: Context): Cache {
    return Cache(File(context.cacheDir, "http-cache"), CACHE_SIZE)
}

/**
 * Builds its own Retrofit on a client without token interceptor or logging, so fetching a token
 * cannot recurse into the token logic.
 */
fun authorizationService(
    apiUrl: String,
    builder: OkHttpClient.Builder,
    objectMapper: ObjectMapper,
    errorParser: ErrorParser
) = retrofit(apiUrl, builder.build(), objectMapper, errorParser).createWebService<AuthorizationService>()

/**
 * The reified type lets callers write createWebService<UserService>() instead of passing a Class.
 */
inline fun <reified T> Retrofit.createWebService(): T = create(T::class.java)

internal fun httpClientBuilder(context: Context, cache: Cache): OkHttpClient.Builder =
    OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .cache(cache)
        // Menu responses are marked as not cacheable
        .addNetworkInterceptor { it.proceed(it.request()).let { response ->
            if (it.request().url.toString().contains("/menu/")) {
                // Any URL containing /menu/ matches; the header is added to the network response
                // before the cache stores it, so a stored menu response must be revalidated before
                // reuse.
                response.newBuilder().addHeader("Cache-Control", "no-cache").build()
            } else {
                response
            }
        }
        }

internal fun httpClient(builder: OkHttpClient.Builder): OkHttpClient = builder
    .also {
        StethoUtils.okHttpInterceptor?.let {
            // Stetho's interceptor is attached only when StethoUtils provides one.
            builder.addNetworkInterceptor(it)
        }
    }
    .build()

internal fun httpClientAuthorized(builder: OkHttpClient.Builder, authorizationService : AuthorizationService,
                                  sessionRepository: SessionRepository): OkHttpClient {
    // One lock per authorized client guards every read and write of the token.
    val lock = Object()
    return builder
        .addInterceptor { chain ->

            val refreshToken = {
                synchronized(lock) {
                    // Clearing the token first means a thread arriving mid-refresh sees it empty,
                    // waits on the lock and, after the inner recheck, reuses the new token.
                    sessionRepository.token = ""
                    sessionRepository.setDisplayableData()
                    // blockingFirst holds the OkHttp thread, and the lock, until the token call
                    // emits.
                    val tkn = authorizationService.getToken(GetTokenBody(sessionRepository.uuid)).blockingFirst().token
                    sessionRepository.token = tkn
                }
            }

            // The token is read under the lock, so a request built during a refresh waits for the
            // new token.
            val proceed = {request: Request -> chain.proceed(
                request.newBuilder()
                    .addHeader("Authorization", "Bearer ${synchronized(lock) { sessionRepository.token }}")
                    .addHeader("Source", "MOBILE")
                    .addHeader("Brand", "PH")
                    .addHeader("Accept-Language", Locale.getDefault().language)
                    .build())}

            // Double-checked: the outer test skips locking once a token exists, the inner one
            // stops several threads each fetching a token; calling refreshToken inside the lock
            // works because JVM monitors are reentrant.
            if(sessionRepository.token.isEmpty()) {
                synchronized(lock) {
                    if (sessionRepository.token.isEmpty()) {
                        refreshToken()
                    }
                }
            }

            var response = proceed(chain.request())
            // On 401 the session is dropped, a new token is fetched and the request is retried once
            if (response.code == 401) {
                // The first response is closed before the retry so its connection is released.
                response.close()
                // Read before logout() so it reflects the session that received the 401.
                val loggedInByMail = sessionRepository.isLoggedInByMail()
                sessionRepository.logout()
                refreshToken()
                // Rebuilt from the original request, not the one already sent, so the retry
                // carries one set of headers with the new token.
                response = proceed(chain.request().newBuilder().build())
                // Example: a user logged in by mail whose retry succeeds still gets
                // unauthorized(); any other user gets it only when the retry is also 401.
                if (response.code == 401 || loggedInByMail) {
                    sessionRepository.unauthorized()
                    Timber.d("need to show login screen")
                }
            }
            // The first or retried response is returned whatever its code.
            response
        }
        .also {
            StethoUtils.okHttpInterceptor?.let {
                builder.addNetworkInterceptor(it)
            }
        }.build()
}

/**
 * A separate mapper with the same settings as the module's bean.
 */
internal fun objectMapper() = ObjectMapper()
    .registerKotlinModule()
    .configurePizzaHutJacksonMapper()

internal fun ObjectMapper.configurePizzaHutJacksonMapper() = this
    .also {
        // Unknown JSON properties are ignored and unknown enum names map to the enum's declared
        // default; only fields of any visibility are read and written, not getters or setters, and
        // null fields are left out of output.
        it.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        it.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, true)
        it.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
        it.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
        it.setSerializationInclusion(JsonInclude.Include.NON_NULL)
    }

internal fun picasso(context: Context, okHttpClient: OkHttpClient): Picasso {
    val downloader = OkHttp3Downloader(okHttpClient)
    val picasso = Picasso.Builder(context)
        .downloader(downloader)
        .indicatorsEnabled(false)
        .loggingEnabled(false)
        .defaultBitmapConfig(Bitmap.Config.RGB_565)
        .build()
    // Makes this instance the global Picasso singleton.
    Picasso.setSingletonInstance(picasso)
    return picasso
}

internal fun retrofit(url: String, client: OkHttpClient, objectMapper: ObjectMapper,
                      errorParser: ErrorParser): Retrofit {
    return Retrofit.Builder()
        .client(client)
        .addConverterFactory(JacksonConverterFactory.create(objectMapper))
        .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create(errorParser))
        .baseUrl(url)
        .build()
}
