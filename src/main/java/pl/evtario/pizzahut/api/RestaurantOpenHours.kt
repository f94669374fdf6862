/*
 * Holds a restaurant's opening interval. Jackson reads it from strings with minute precision and a
 * literal Z, interpreted in UTC.
 */
package pl.evtario.pizzahut.api

import com.fasterxml.jackson.annotation.JsonFormat
import java.util.Date

data class RestaurantOpenHours(
        @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm'Z'", shape = JsonFormat.Shape.STRING, timezone = "UTC")
        val openFrom: Date,
        @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm'Z'", shape = JsonFormat.Shape.STRING, timezone = "UTC")
        val openTo: Date
)
