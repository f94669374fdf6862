package pl.evtario.pizzahut.api

import com.fasterxml.jackson.databind.ObjectMapper
import io.reactivex.Flowable
import okhttp3.OkHttpClient
import pl.evtario.pizzahut.BuildConfig
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthorizationService {
    /**
     * Relative path, resolved against the Retrofit base URL.
     */
    @POST("v1/auth/get-token")
    fun getToken(@Body body: GetTokenBody): Flowable<TokenResponse>

    companion object {
        /**
         * Built on its own client, as the token is fetched before any session header exists.
         */
        fun create(client: OkHttpClient, objectMapper: ObjectMapper): AuthorizationService =
            Retrofit.Builder()
                .baseUrl(BuildConfig.API_URL_OAUTH)
                .client(client)
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .build()
                .withErrorHandling(ErrorParser(objectMapper))
                .create(AuthorizationService::class.java)
    }
}
