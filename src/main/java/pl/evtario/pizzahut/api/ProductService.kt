/*
 * Declares a Retrofit PUT that sends an updated product configuration for a restaurant and
 * delivery type, emitting the response as an RxJava Flowable.
 */
package pl.evtario.pizzahut.api

import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

interface ProductService {

    @PUT("v1/product/configuration/details/{restId}/{delivType}")
    fun putProductConfiguration(@Path("restId") restaurantId: Int,
                                @Path("delivType") deliveryType: DeliveryType,
                                @Body updateProductConfig: UpdateProductConfiguration): Flowable<UpdateProductResponse>
}
