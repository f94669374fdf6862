/*
 * Evaluates one upsell condition: the caller picks the evaluate overload that fits parameterName
 * and passes the basket ids, total, number or time. Every overload reads value anew on each call.
 * The total, number and time overloads return false when value is missing or cannot be read.
 */
package pl.evtario.pizzahut.api

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * One condition of an upsell category. value holds the rule's argument as text: product ids or
 * restaurant mpks or days of week as a comma separated list, a minimum gross total, a date
 * ("yyyy-MM-dd") or an hour ("HH:mm"). A rule whose value cannot be read fails.
 */
data class UpsellRuleDto(
    val parameterName: UpsellParameterName? = null,
    val value: String? = null
) {

    /**
     * Splits on commas, trims each part and drops blanks: " 12, ,7" gives ["12", "7"], and a null
     * value gives an empty list.
     */
    private val values get() = value?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    /**
     * BASKET_CONTENT: the basket holds one of the listed products; with no list, any product that
     * is not one of the category's own.
     */
    fun evaluate(basketIds: List<Int>, upsellIds: List<Int>): Boolean =
        if (values.isEmpty()) basketIds.any { it !in upsellIds }
        else basketIds.any { it.toString() in values }

    /**
     * BASKET_TOTAL_GROSS: the total reaches the minimum.
     */
    fun evaluate(totalGross: BigDecimal): Boolean =
        value?.trim()?.toBigDecimalOrNull()?.let { totalGross >= it } ?: false

    /**
     * RESTAURANT_MPK and DAY_OF_WEEK: the value is one of the listed ones.
     */
    fun evaluate(number: Int?): Boolean = number != null && number.toString() in values

    /**
     * DATE_FROM, DATE_TO, HOUR_FROM and HOUR_TO: the time lies on the allowed side of the limit,
     * the limit itself included.
     */
    fun evaluate(timeMillis: Long): Boolean {
        // A missing limit fails the rule rather than letting any time pass.
        val limit = value?.trim() ?: return false
        // Calendar.getInstance uses the device's default time zone, so dates and hours are
        // compared in local time.
        val calendar = Calendar.getInstance().apply { timeInMillis = timeMillis }
        return when (parameterName) {
            // Both sides are zero-padded yyyy-MM-dd text, so string order equals date order, and
            // the limit day itself passes.
            UpsellParameterName.DATE_FROM -> format(DATE_FORMAT, calendar) >= limit
            UpsellParameterName.DATE_TO -> format(DATE_FORMAT, calendar) <= limit
            // padStart turns "9:30" into "09:30", so it orders correctly against the formatted
            // time; 08:15 fails HOUR_FROM 9:30 because "08:15" < "09:30".
            UpsellParameterName.HOUR_FROM -> format(HOUR_FORMAT, calendar) >= limit.padStart(5, '0')
            UpsellParameterName.HOUR_TO -> format(HOUR_FORMAT, calendar) <= limit.padStart(5, '0')
            else -> false
        }
    }

    /**
     * A new SimpleDateFormat is made on each call, so no instance of that non-thread-safe class is
     * shared; Locale.US keeps the digits ASCII, which the string comparisons rely on.
     */
    private fun format(pattern: String, calendar: Calendar) =
        SimpleDateFormat(pattern, Locale.US).format(calendar.time)

    companion object {
        private const val DATE_FORMAT = "yyyy-MM-dd"
        private const val HOUR_FORMAT = "HH:mm"
    }
}
