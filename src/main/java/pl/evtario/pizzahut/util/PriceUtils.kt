/*
 * Formats nullable prices as plain decimal text with currency or points suffixes from Const, and
 * adds Int arithmetic to BigDecimal; rounding, where needed, is HALF_UP.
 */
package pl.evtario.pizzahut.util

import pl.evtario.pizzahut.Const
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The price with the currency symbol, e.g. "12.50 ZŁ"; an unknown price gives an empty string.
 */
fun BigDecimal?.formatPriceWithCurrency(): String =
    this?.let { "${formatPrice(it)} ${Const.CURRENCY}" } ?: ""

@JvmName("formatPriceWithCurrencyOf")
fun formatPriceWithCurrency(price: BigDecimal?): String = price.formatPriceWithCurrency()

/**
 * With the currency symbol only when the configuration asks for it on every price.
 */
fun BigDecimal?.formatPriceWithCurrencyIfNeeded(): String =
    if (Const.FORMAT_PRICE_ALWAYS_WITH_CURRENCY) formatPriceWithCurrency() else this?.let { formatPrice(it) } ?: ""

/**
 * A price paid with loyalty points, e.g. "120 P".
 */
fun BigDecimal?.formatPriceWithPoints(): String =
    this?.let { "${it.setScale(0, RoundingMode.HALF_UP).toPlainString()} ${Const.POINTS_SYMBOL}" } ?: ""

/**
 * toPlainString avoids exponent notation; with a scale of 2, 12.345 gives 12.35 and 1E+2 gives
 * 100.00.
 */
private fun formatPrice(price: BigDecimal): String =
    price.setScale(Const.PRICE_FORMAT_QT_ZEROS_AFTER_DECIMAL, RoundingMode.HALF_UP).toPlainString()

/**
 * The product keeps this value's scale, so 12.50 times 3 is 37.50.
 */
operator fun BigDecimal.times(other: Int): BigDecimal = multiply(BigDecimal(other))

/**
 * Keeps this value's scale, so 4000.00 / 100 gives 40.00.
 */
operator fun BigDecimal.div(other: Int): BigDecimal = divide(BigDecimal(other), scale(), RoundingMode.HALF_UP)

/**
 * BigDecimal compareTo ignores scale, so 0.00 compared with 0 gives 0.
 */
operator fun BigDecimal.compareTo(other: Int): Int = compareTo(BigDecimal(other))
