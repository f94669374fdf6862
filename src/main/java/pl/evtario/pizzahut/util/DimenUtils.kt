/*
 * Converts between dp and px with the system display density and truncates integer results: at
 * density 2.0, 24.toPx is 48 and 3.toDp() is 1.
 */
package pl.evtario.pizzahut.util

import android.content.res.Resources
import android.view.View
import androidx.annotation.DrawableRes

/**
 * Density-independent pixels to pixels.
 */
val Int.toPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Float.toPx(): Float = this * Resources.getSystem().displayMetrics.density

@JvmName("toPxOf")
fun toPx(dp: Float): Float = dp.toPx()

fun setBackgroundResource(view: View, @DrawableRes resId: Int) = view.setBackgroundResource(resId)

/**
 * Pixels to density-independent pixels.
 */
fun Int.toDp(): Int = (this / Resources.getSystem().displayMetrics.density).toInt()
