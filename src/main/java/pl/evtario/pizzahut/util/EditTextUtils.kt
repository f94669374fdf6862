/*
 * Function-style getter and setter around the EditText textString property.
 */
package pl.evtario.pizzahut.util

import android.widget.EditText

fun EditText.getTextString(): String = textString

/**
 * Null clears the field.
 */
fun EditText.setTextString(value: String?) {
    textString = value ?: ""
}
