/*
 * Holds a user's contact fields and four keyed maps of custom values, and converts them to and
 * from one JSON object. toJsonObject writes every field under the companion's keys, and fromJson
 * reads the same keys back, so a key changed in one place must match the other. quamerioValues
 * exposes only the five fixed fields, under those same JSON names.
 */
package pl.quamerio.push.manager.user

import org.json.JSONException
import org.json.JSONObject
import pl.quamerio.push.extension.getMapOrNull
import pl.quamerio.push.extension.getStringOrNull

data class QuamerioUserData(
    var email: String = "",
    var phone: String = "",
    var firstName: String = "",
    var lastName: String = "",
    var companyName: String = "",
    var customIntValues: MutableMap<String, Int> = mutableMapOf(),
    var customStringValues: MutableMap<String, String> = mutableMapOf(),
    var customBooleanValues: MutableMap<String, Boolean> = mutableMapOf(),
    var customDateValues: MutableMap<String, Int> = mutableMapOf()
) {
    /**
     * Rebuilt on every read, so it reflects the current field values; the custom maps are left
     * out.
     */
    internal val quamerioValues: Map<String, String>
        get() = mapOf(
            JSON_KEY_EMAIL to email,
            JSON_KEY_PHONE to phone,
            JSON_KEY_FIRST_NAME to firstName,
            JSON_KEY_LAST_NAME to lastName,
            JSON_KEY_COMPANY_NAME to companyName
        )

    /**
     * If toJsonObject returns null, Kotlin's toString on a nullable value yields the text "null"
     * rather than throwing.
     */
    fun toJsonString(): String {
        return toJsonObject().toString()
    }

    /**
     * Each custom map becomes a nested object, for example customIntValues of {"age" to 30} is
     * written as "custom_int_values":{"age":30}.
     */
    internal fun toJsonObject(): JSONObject? {
        return try {
            JSONObject().apply {
                put(JSON_KEY_EMAIL, email)
                put(JSON_KEY_PHONE, phone)
                put(JSON_KEY_FIRST_NAME, firstName)
                put(JSON_KEY_LAST_NAME, lastName)
                put(JSON_KEY_COMPANY_NAME, companyName)
                put(JSON_KEY_CUSTOM_INT_VALUES, JSONObject(customIntValues))
                put(JSON_KEY_CUSTOM_STRING_VALUES, JSONObject(customStringValues))
                put(JSON_KEY_CUSTOM_BOOLEAN_VALUES, JSONObject(customBooleanValues))
                put(JSON_KEY_CUSTOM_DATE_VALUES, JSONObject(customDateValues))
            }
        } catch (e: JSONException) {
            // A JSONException from any put ends the whole conversion, so callers never get a
            // partial object.
            null
        }
    }

    companion object {
        private const val JSON_KEY_EMAIL = "email"
        /**
         * The phone field is stored under the key "number", not "phone".
         */
        private const val JSON_KEY_PHONE = "number"
        private const val JSON_KEY_FIRST_NAME = "first_name"
        private const val JSON_KEY_LAST_NAME = "last_name"
        private const val JSON_KEY_COMPANY_NAME = "company_name"
        private const val JSON_KEY_CUSTOM_INT_VALUES = "custom_int_values"
        private const val JSON_KEY_CUSTOM_STRING_VALUES = "custom_string_values"
        private const val JSON_KEY_CUSTOM_BOOLEAN_VALUES = "custom_boolean_values"
        private const val JSON_KEY_CUSTOM_DATE_VALUES = "custom_date_values"

        internal fun fromJson(json: String): QuamerioUserData? {
            // Blank input returns null, but non-blank malformed text still reaches the JSONObject
            // constructor, which throws JSONException to the caller.
            if (json.isBlank()) return null
            return QuamerioUserData().also {
                JSONObject(json).apply {
                    // Absent keys fall back to empty strings here and to empty maps below, so a
                    // partial object still yields a complete instance.
                    it.email = getStringOrNull(JSON_KEY_EMAIL) ?: ""
                    it.phone = getStringOrNull(JSON_KEY_PHONE) ?: ""
                    it.firstName = getStringOrNull(JSON_KEY_FIRST_NAME) ?: ""
                    it.lastName = getStringOrNull(JSON_KEY_LAST_NAME) ?: ""
                    it.companyName = getStringOrNull(JSON_KEY_COMPANY_NAME) ?: ""
                    it.customIntValues = getMapOrNull<String, Int>(JSON_KEY_CUSTOM_INT_VALUES)?.toMutableMap() ?: mutableMapOf()
                    it.customStringValues = getMapOrNull<String, String>(JSON_KEY_CUSTOM_STRING_VALUES)?.toMutableMap() ?: mutableMapOf()
                    it.customBooleanValues = getMapOrNull<String, Boolean>(JSON_KEY_CUSTOM_BOOLEAN_VALUES)?.toMutableMap() ?: mutableMapOf()
                    // Date values are read as Int, the same type used for customIntValues.
                    it.customDateValues = getMapOrNull<String, Int>(JSON_KEY_CUSTOM_DATE_VALUES)?.toMutableMap() ?: mutableMapOf()
                }
            }
        }
    }
}
