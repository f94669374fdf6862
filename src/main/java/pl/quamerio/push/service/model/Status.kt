package pl.quamerio.push.service.model

import org.json.JSONException
import org.json.JSONObject

/**
 * Data class required to report the status of a push notification to Quamerio Push API.
 *
 * @property id Unique identifier of a push notification in Quamerio Push Service
 * @property status Status of a received push notification.
 * @property type Type of device
 * @property registrationId Device registration id
 * @property occurredAt When did an action occurred
 * @property actionId A buttonId which was pressed
 * @property details Additional information
 */
data class Status(
    val id: String,
    val status: ReportPushStatus,
    val type: Device.Type,
    val registrationId: String,
    val occurredAt: Long,
    val actionId: String? = null,
    val details: String? = null
) {

    /**
     * Returns null instead of throwing when org.json rejects a value. A null details or actionId
     * is left out of the JSON.
     */
    internal fun toJson(): String? = try {
        JSONObject().apply {
            put(JSON_KEY_STATUS, status.value)
            put(JSON_KEY_REGISTRATION_ID, registrationId)
            put(JSON_KEY_OCCURRED_AT, occurredAt)
            put(JSON_KEY_TYPE, type.value)
            put(JSON_KEY_DETAILS, details)
            put(JSON_ACTION_ID, actionId)
        }.toString()
    } catch (exception: JSONException) {
        null
    }

    /**
     * The value string is what is sent as "status". Renaming a constant is safe, but changing the
     * value changes the wire format.
     */
    enum class ReportPushStatus(val value: String) {
        RECEIVED("RECEIVED"),
        REACTED_ON("REACTED_ON");
    }

    companion object {
        private const val JSON_KEY_STATUS = "status"
        private const val JSON_KEY_REGISTRATION_ID = "registration_id"
        private const val JSON_KEY_OCCURRED_AT = "occurred_at"
        private const val JSON_KEY_TYPE = "type"
        private const val JSON_KEY_DETAILS = "details"
        private const val JSON_ACTION_ID = "action_id"
    }

}
