/*
 * Declares Retrofit endpoints for PayU payment methods, payment creation, access tokens and
 * restaurant merchant lookup.
 */
package pl.evtario.pizzahut.api

import io.reactivex.Flowable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface PayuService {
    @GET("v1/payu/payment-methods")
    fun getPaymentMethods(): Call<PaymentMethodsResponse>

    /**
     * Posts the PayuPayment as the request body and returns an RxJava Flowable.
     */
    @POST("v1/payu/payment")
    fun createPayment(@Body payuPayment: PayuPayment): Flowable<PayuPaymentResponse>

    @GET("v1/payu/access-token")
    fun getAccessToken(): Call<AccessTokenResponse>

    /**
     * Same endpoint as getMerchantPosIdFlowable; this one returns a Call to execute or enqueue.
     */
    @GET("v1/payu/restaurant/{restaurantId}/merchant")
    fun getMerchantPosId(@Path("restaurantId") restaurantId: Int?): Call<MerchantPosIdResponse>

    @GET("v1/payu/restaurant/{restaurantId}/merchant")
    fun getMerchantPosIdFlowable(@Path("restaurantId") restaurantId: Int?): Flowable<MerchantPosIdResponse>
}
