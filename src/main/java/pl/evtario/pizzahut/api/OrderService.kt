/*
 * Retrofit interface declaring the order HTTP calls. Each method returns an RxJava Flowable that
 * emits the deserialized response body. Retrofit generates the implementation, and the paths
 * resolve against its base URL.
 */
package pl.evtario.pizzahut.api

import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface OrderService {

    /**
     * Sent as PUT, with the whole OrderEvaluate serialized as the request body.
     */
    @PUT("v2/order/evaluation/")
    fun evaluate(@Body order: OrderEvaluate): Flowable<OrderEvaluateResponse>

    @POST("v4/order/submit")
    fun submitOrder(@Body order: OrderBasketSubmit): Flowable<OrderBasketSubmitResponse>

    @GET("v1/user/orders/last/")
    fun getLastOrder(): Flowable<OrderDetailsResponse>

    /**
     * The orderId argument replaces the {uuid} segment of the path.
     */
    @GET("v1/order/status/{uuid}")
    fun getOrderStatus(@Path("uuid") orderId: String): Flowable<OrderStatusResponse>

    @GET("v1/user/orders/{uuid}")
    fun getOrderDetails(@Path("uuid") orderId: String): Flowable<OrderDetailsResponse>

    /**
     * Calling with no argument still sends orderLimit=100 as a query parameter.
     */
    @GET("v1/user/orders")
    fun getOrders(@Query("orderLimit") orderLimit: Int = 100): Flowable<UserOrdersResponse>

    @POST("v2/order/promo-code")
    fun postPromoCode(@Body request: PromoCodeRequest): Flowable<PromoCodeResponse>

    @POST("v1/order/message")
    fun sendOrderMessage(@Body request: OrderMessageRequest): Flowable<EmptyJson>

}
