/*
 * Declares Retrofit endpoints for phone and password authentication, phone confirmation and
 * change, and registration, each returned as an RxJava Flowable. Calls wrapped in Response give
 * callers the HTTP status and raw error body rather than only a parsed object, so non-success
 * replies can be inspected instead of surfacing only as stream errors. LoginBody carries a code
 * alongside the phone number, tying login to the code-sending calls.
 */
package pl.evtario.pizzahut.api

import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface LoginService {

    @POST("v2/auth/gen-phone-code")
    fun sendSmsCode(@Body body: PhoneCodeRequestBody): Flowable<PhoneCodeResponse>

    @POST("v2/auth/with-phone")
    fun login(@Body body: LoginBody): Flowable<LoginResponse>

    /**
     * Both values travel as URL query parameters because this is a GET with no body.
     */
    @GET("v1/user/password-restore")
    fun restorePassword(@Query("email")email: String,@Query("continueUrl")continueUrl: String): Flowable<Response<SimpleResponse>>

    @POST("v1/auth/with-password")
    fun loginByMail(@Body body: LoginMailBody): Flowable<Response<LoginMailResponse>>

    @POST("v2/auth/account-check")
    fun sendSmsCodeMail(@Body body: PhoneCodeMailRequestBody): Flowable<PhoneCodeResponse>

    @PUT("v1/auth/phone-number/confirm")
    fun confirmPhoneBySms(@Body body: ConfirmPhoneBySmsBody): Flowable<SimpleResponse>

    @PUT("v3/auth/change-phone")
    fun changePhone(@Body body: ChangePhoneBody): Flowable<Response<PhoneCodeResponse>>

    @POST("v2/auth/gen-change-phone-code")
    fun sendSmsCodeChange(@Body body: PhoneCodeRequestBody): Flowable<PhoneCodeResponse>

    @POST("v3/auth/registration")
    fun registerByMail(@Body body: RegisterRequestBody): Flowable<RegisterByResponse>
}
