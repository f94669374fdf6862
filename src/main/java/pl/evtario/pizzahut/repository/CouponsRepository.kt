/*
 * Passes coupon requests straight to CouponsService: getMenu returns its coupons Flowable without
 * caching or mapping.
 */
package pl.evtario.pizzahut.repository

import io.reactivex.Flowable
import pl.evtario.pizzahut.api.CouponsResponse
import pl.evtario.pizzahut.api.CouponsService

class CouponsRepository(private val couponsService: CouponsService) {
    fun getMenu(): Flowable<CouponsResponse> {
        return couponsService.getCoupons()
    }
}
