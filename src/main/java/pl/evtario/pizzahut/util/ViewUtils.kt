/*
 * View extensions for setting a text color by resource id, reading and writing EditText text as a
 * String, setting backgrounds and visiting children in index order.
 */
package pl.evtario.pizzahut.util

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes

fun TextView.setTextColorId(@ColorRes colorResId: Int) {
    setTextColor(getColorCompat(colorResId))
}

var EditText.textString: String
    get() = text.toString()
    set(value) {
        setText(value)
    }

/**
 * Write-only: reading it always throws IllegalAccessException.
 */
var View.backgroundResource: Int
    get() = throw IllegalAccessException("Getter is not available for that property.")
    set(value) {
        setBackgroundResource(value)
    }

fun ViewGroup.foreachChild(action: (View) -> Unit) {
    for (i in 0 until childCount) {
        action(getChildAt(i))
    }
}
