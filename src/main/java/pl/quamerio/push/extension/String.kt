/*
 * String checks: email shape via Android's pattern, blank-to-null conversion, and whether text
 * parses as a JSON object or array.
 */
package pl.quamerio.push.extension

import android.util.Patterns
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun String?.isEmail() = !this.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
fun String?.orNullIfBlank() = if (this.isNullOrBlank()) null else this

/**
 * Gives only true or false despite the nullable type; null input gives false.
 */
fun String?.isJson(): Boolean? {
    if (this == null) return false
    try {
        JSONObject(this)
    } catch (ex: JSONException) {
        try {
            JSONArray(this)
        } catch (ex1: JSONException) {
            return false
        }
    }
    return true
}
