/*
 * Builds the JSON body for a user data update from one QuamerioUserData taken at construction. The
 * init block hands its four custom maps to the CustomData fields, so toJsonObject writes them
 * first. toJson then adds the plain profile values and finally the device object, returning the
 * text or null when org.json refuses a value.
 */
package pl.quamerio.push.service.model

import org.json.JSONException
import pl.quamerio.push.manager.user.CustomUserData
import pl.quamerio.push.manager.user.QuamerioUser
import pl.quamerio.push.manager.user.QuamerioUserData

/**
 * User data sent to Quamerio Push API as JSON: the stored user's profile fields, its custom values
 * as the four custom field maps, and the device details under "device".
 */
internal class User(userData: QuamerioUserData = QuamerioUser.get()) : CustomData() {

    /**
     * Read from userData once, when the object is built; toJson writes each entry as a top-level
     * string field.
     */
    private val values: Map<String, String> = userData.quamerioValues

    init {
        booleanFields = userData.customBooleanValues
        integerFields = userData.customIntValues
        stringFields = userData.customStringValues
        dateFields = userData.customDateValues
    }

    /**
     * Returns null instead of throwing when org.json rejects a value.
     */
    internal fun toJson(): String? = try {
        toJsonObject().apply {
            // Profile values are put after the custom fields, and JSONObject.put replaces an
            // existing key, so a profile key equal to a custom field key wins.
            values.forEach { (key, value) -> put(key, value) }
            // Written last, so a profile value that is also named device is replaced by the device
            // details.
            put(JSON_KEY_DEVICE, CustomUserData.toJsonObject())
        }.toString()
    } catch (exception: JSONException) {
        // The caller gets a null body instead of an exception; PushRepositoryImpl passes it on to
        // the request unchanged.
        null
    }

    companion object {
        private const val JSON_KEY_DEVICE = "device"
    }
}
