/*
 * Carries the outcome of a basket submission: identifiers, totals, status and delivery time.
 */
package pl.evtario.pizzahut.api

import com.fasterxml.jackson.annotation.JsonFormat
import java.math.BigDecimal
import java.util.Date

data class OrderBasketSubmitResponse(
        val uuid: String,
        val orderNo: String,
        val totalGross: BigDecimal? = null,
        val totalAmount: BigDecimal,
        val orderStatus: String? = null,
        @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", timezone = "UTC")
        val deliveryTime: Date
)
