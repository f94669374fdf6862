/*
 * String extensions for removing accents, counting lines and parsing HTML.
 */
package pl.evtario.pizzahut.util

import android.text.Spanned
import androidx.core.text.HtmlCompat
import java.text.Normalizer

/**
 * NFD splits é into e plus a combining mark, which the regex deletes.
 */
fun String.stripAccents(): String = Normalizer.normalize(this, Normalizer.Form.NFD)
        .replace("[\\p{InCombiningDiacriticalMarks}]".toRegex(), "")

fun String.countLines(): Int {
    // Trailing empty pieces are dropped, so "a\nb\n" counts 2 and "" counts 0.
    return split("\r\n|\r|\n".toRegex()).dropLastWhile { it.isEmpty() }.size
}

/**
 * The HTML text as styled text; null gives an empty text.
 */
fun String?.fromHtmlCompat(): Spanned = HtmlCompat.fromHtml(this ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * Needed because the extension above compiles to the same static signature.
 */
@JvmName("fromHtmlCompatOf")
fun fromHtmlCompat(html: String?): Spanned = html.fromHtmlCompat()
