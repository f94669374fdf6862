/*
 * Mutable serializable discount whose type defaults to PROMOCODE and promo code to empty.
 */
package pl.evtario.pizzahut.api

import java.io.Serializable

data class Discount(var type: String? = "PROMOCODE", var promoCode: String? = "") : Serializable
