package pl.quamerio.push.service.model

import org.json.JSONObject

/**
 * Represents an event which can be sent to Quamerio
 *
 * @property pushId Unique identifier of a push notification in Quamerio Push Service
 * @property email A user email
 * @property number A users phone number
 * @property eventName Name of this event.
 * @property createdAt Time when the event was created
 * @property userData User data
 * @property booleanFields Custom boolean fields
 * @property integerFields Custom integer fields
 * @property stringFields Custom string fields
 */
class QuamerioEvent(
    val pushId: String,
    val email: String?,
    val number: String?,
    val eventName: String,
    val createdAt: Long,
    val userData: String?
): CustomData() {

    /**
     * This does not call the parent version. It writes the custom maps under their own camelCase
     * keys, which differ from the snake_case keys used by CustomData.
     */
    override fun toJsonObject(): JSONObject = JSONObject().apply {
        put(JSON_KEY_BOOLEAN_FIELDS, JSONObject(booleanFields))
        put(JSON_KEY_INTEGER_FIELDS, JSONObject(integerFields))
        put(JSON_KEY_STRING_FIELDS, JSONObject(stringFields))
        put(JSON_KEY_DATE_FIELDS, JSONObject(dateFields))

        // As with org.json put, a null email, number or user data removes the key, so those fields
        // are left out of the JSON when unset.
        put(JSON_PUSH_ID, pushId)
        put(JSON_EMAIL, email)
        put(JSON_NUMBER, number)
        put(JSON_EVENT_NAME, eventName)
        put(JSON_CREATED_AT, createdAt)
        put(JSON_USER_DATA, userData)
    }

    companion object {
        /**
         * These private constants shadow the ones in CustomData's companion, so this class always
         * uses the camelCase names.
         */
        private const val JSON_KEY_BOOLEAN_FIELDS = "additionalBoolFields"
        private const val JSON_KEY_INTEGER_FIELDS = "additionalNumericFields"
        private const val JSON_KEY_STRING_FIELDS = "additionalStringFields"
        private const val JSON_KEY_DATE_FIELDS = "additionalDateFields"

        private const val JSON_PUSH_ID = "pushId"
        private const val JSON_EMAIL = "email"
        private const val JSON_NUMBER = "number"
        private const val JSON_EVENT_NAME = "eventName"
        private const val JSON_CREATED_AT = "createdAt"
        private const val JSON_USER_DATA = "userData"
    }
}
