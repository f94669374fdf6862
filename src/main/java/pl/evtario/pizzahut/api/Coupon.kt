/*
 * Holds one coupon's value, image, name, first-product price, discount and description.
 */
package pl.evtario.pizzahut.api

import java.math.BigDecimal

data class Coupon(
    val couponValue: String,
    val couponImg : String,
    val couponName : String,
    val productFirstPrice : BigDecimal,
    val couponDiscount : BigDecimal,
    val couponDesc : String
)
