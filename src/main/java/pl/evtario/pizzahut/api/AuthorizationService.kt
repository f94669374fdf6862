/*
 * Retrofit call that posts a token request and streams the TokenResponse.
 */
package pl.evtario.pizzahut.api

import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthorizationService {
    @POST("v1/auth/get-token")
    fun getToken(@Body body: GetTokenBody): Flowable<TokenResponse>
}
