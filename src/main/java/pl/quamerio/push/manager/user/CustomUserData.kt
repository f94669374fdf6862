/*
 * Collects device and locale details and serializes them as one flat JSON object of strings, for
 * sending alongside user data.
 */
package pl.quamerio.push.manager.user

import android.os.Build
import java.util.Locale
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

internal object CustomUserData {

    private const val JSON_KEY_MANUFACTURER = "manufacturer"
    private const val JSON_KEY_MODEL = "model"
    private const val JSON_KEY_OS_VERSION = "os-version"
    private const val JSON_KEY_API_LEVEL = "level"
    private const val JSON_KEY_LANGUAGE = "language"
    private const val JSON_KEY_TIME_ZONE = "time-zone"

    /**
     * Manufacturer, model, OS version, API level and time zone are read once, when the object is
     * first used.
     */
    val manufacturer: String? = Build.MANUFACTURER
    val model: String? = Build.MODEL
    val osVersion: String? = Build.VERSION.RELEASE
    val apiLevel = Build.VERSION.SDK_INT.toString()
    /**
     * Language is read again on each access, so it follows locale changes while the process runs.
     */
    val language: String?
        get() = Locale.getDefault().language
    val timeZone: String? = TimeZone.getDefault().id

    /**
     * Returns null if a put throws JSONException. With org.json, putting a null value drops that
     * key rather than storing it.
     */
    fun toJsonObject() = try {
        JSONObject().apply {
            put(JSON_KEY_API_LEVEL, apiLevel)
            put(JSON_KEY_LANGUAGE, language)
            put(JSON_KEY_MANUFACTURER, manufacturer)
            put(JSON_KEY_MODEL, model)
            put(JSON_KEY_OS_VERSION, osVersion)
            put(JSON_KEY_TIME_ZONE, timeZone)
        }
    } catch (e: JSONException) {
        null
    }

    /**
     * If toJsonObject returns null, the template yields the literal text "null", not an empty
     * string.
     */
    fun toJsonString() = "${toJsonObject()}"
}
