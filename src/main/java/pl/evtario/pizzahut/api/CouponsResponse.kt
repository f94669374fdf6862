/*
 * Wraps the list of coupons returned by the coupons endpoint.
 */
package pl.evtario.pizzahut.api

data class CouponsResponse(val coupons : List<Coupon>)
