/*
 * Wraps a coupon with a revealed flag that defaults to false.
 */
package pl.evtario.pizzahut.ui.coupons

import pl.evtario.pizzahut.api.Coupon

data class CouponScreenItem(val coupon: Coupon, val revealed: Boolean = false)
