/*
 * Retrofit interface that fetches coupons from v1/coupons/ as a Flowable.
 */
package pl.evtario.pizzahut.api

import io.reactivex.Flowable
import retrofit2.http.GET

interface CouponsService {
    @GET("v1/coupons/")
    fun getCoupons() : Flowable<CouponsResponse>
}
