package pl.quamerio.push.service.model

import android.os.Build
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Data class which contains details about device, sent to Quamerio Push API as JSON.
 *
 * @property registrationId A device registration token
 * @property oldRegistrationId An old device registration token
 * @property appId App ID
 * @property type Type of device
 * @property userId A user identifier
 * @property mobileAgent Custom map of mobileAgent.
 * By default it contains attributes:
 * - 'system_name'
 * - 'system_version'
 * - 'phone_model'
 * - 'language'
 */
data class Device(
    var registrationId: String,
    var oldRegistrationId: String? = null,
    var appId: String?,
    val type: Type = Type.ANDROID,
    var userId: String?,
    val mobileAgent: Map<String, String> = mapOf(
        "language" to Locale.getDefault().language,
        "system_name" to Type.ANDROID.value,
        "system_version" to Build.VERSION.SDK_INT.toString(),
        "phone_model" to Build.MODEL
    )
) {

    /**
     * Returns null instead of throwing when org.json rejects a value, so callers must handle a
     * missing body.
     */
    internal fun toJson(): String? = try {
        JSONObject().apply {
            put(JSON_KEY_REGISTRATION_ID, registrationId)
            // org.json's put with a null value removes the key, so a null old token, app ID or
            // user ID is left out of the JSON rather than sent as null.
            put(JSON_KEY_OLD_REGISTRATION_ID, oldRegistrationId)
            put(JSON_KEY_APP_ID, appId)
            put(JSON_KEY_TYPE, type.value)
            put(JSON_KEY_USER_ID, userId)
            // The mobile agent map is sent as a one-element array holding a single object, not as
            // a plain object.
            put(JSON_MOBILE_AGENT, JSONArray().apply { put(JSONObject(mobileAgent)) })
        }.toString()
    } catch (exception: JSONException) {
        null
    }

    enum class Type(val value: String) {
        ANDROID("ANDROID"),
        IOS("IOS");
    }


    companion object {
        private const val JSON_KEY_REGISTRATION_ID = "registration_id"
        private const val JSON_KEY_OLD_REGISTRATION_ID = "old_registration_id"
        private const val JSON_KEY_APP_ID = "app_id"
        private const val JSON_KEY_TYPE = "type"
        private const val JSON_KEY_USER_ID = "user_id"
        private const val JSON_MOBILE_AGENT = "mobile_agent"
    }

}
