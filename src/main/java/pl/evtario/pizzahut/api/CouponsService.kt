package pl.evtario.pizzahut.api

import io.reactivex.Flowable
import retrofit2.Retrofit
import retrofit2.http.GET

interface CouponsService {
    /**
     * Emits the whole coupon list; errors arrive through the Flowable.
     */
    @GET("v1/coupons/")
    fun getCoupons() : Flowable<CouponsResponse>

    companion object {
        fun create(retrofit: Retrofit, errorParser: ErrorParser): CouponsService =
            retrofit.withErrorHandling(errorParser).create(CouponsService::class.java)
    }
}
