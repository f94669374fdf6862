/*
 * Top-level helpers that read strings, numbers, dimensions, colors, drawables and raw files from
 * Android resources, mostly through the application-wide App.instance, so callers need no Context.
 * The color helpers use the theme-aware lookup on API 23 and later and fall back to the older
 * overload below that. getCalligraphyStyledText parses an HTML string resource with
 * fromHtmlCompat, then swaps its bold spans for a typeface loaded from assets.
 */
package pl.evtario.pizzahut.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan
import io.github.inflationx.calligraphy3.TypefaceUtils
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.base.App

/**
 * Reads the whole raw resource into one string with Kotlin's default UTF-8 reader, and use closes
 * the stream even when reading throws.
 */
fun getResourceAsString(context: Context, id: Int): String{
    return context.resources.openRawResource(id).bufferedReader().use { br ->
        br.readText()
    }
}

fun getInteger(id: Int): Int = App.instance.resources.getInteger(id)

/**
 * The value comes from an integer resource widened to Long, so it stays within the Int range.
 */
fun getLong(id: Int): Long = App.instance.resources.getInteger(id).toLong()

fun getDimen(@DimenRes dimenId: Int): Float {
    return App.instance.resources.getDimension(dimenId)
}

fun getDimenInt(@DimenRes dimenId: Int): Int {
    // toInt truncates rather than rounds, so a dimension of 12.7 pixels gives 12.
    return getDimen(dimenId).toInt()
}

fun View.getDrawable(@DrawableRes drawableId: Int): Drawable? {
    return context.getDrawable(drawableId)
}

fun getColor(@ColorRes colorId: Int): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        App.instance.resources.getColor(colorId, App.instance.theme)
    } else {
        App.instance.resources.getColor(colorId)
    }
}

fun Context.getColorCompat(@ColorRes colorId: Int): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        resources.getColor(colorId, theme)
    } else {
        resources.getColor(colorId)
    }
}

fun View.getColorCompat(@ColorRes colorId: Int): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        resources.getColor(colorId, context.theme)
    } else {
        resources.getColor(colorId)
    }
}

fun getString(key: Int): String {
    return App.instance.getString(key)
}

fun getString(key: Int, vararg args: Any?): String {
    return App.instance.getString(key, *args)
}

fun getQuantityString(key: Int, count: Int, vararg args: Any?): String {
    return App.instance.resources.getQuantityString(key, count, *args)
}

// Replaces the bold spans of the HTML string with the given custom typeface.
fun Resources.getCalligraphyStyledText(@StringRes stringRes: Int, @StringRes boldTypefaceName: Int): CharSequence {
    val spannable = SpannableStringBuilder(getString(stringRes).fromHtmlCompat())
    // Collects every StyleSpan over the full text, including the bold ones that <b> tags produce.
    val spans = spannable.getSpans(0, spannable.length, StyleSpan::class.java)
    val customTypeface = TypefaceUtils.load(assets, getString(boldTypefaceName))
    for (span in spans) {
        // Only an exact BOLD style matches, so BOLD_ITALIC spans keep their style.
        if (span.style == Typeface.BOLD) {
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            // The old span is removed before the new one is set over the same start and end, and
            // the exclusive flags keep text inserted at either edge outside it.
            spannable.removeSpan(span)
            spannable.setSpan(CalligraphyTypefaceSpan(customTypeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    return spannable
}

fun unknownError(): String {
    return App.instance.getString(R.string.error_unknown)
}

fun networkError(): String {
    return App.instance.getString(R.string.error_network)
}
