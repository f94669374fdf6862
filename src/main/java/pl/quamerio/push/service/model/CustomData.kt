package pl.quamerio.push.service.model

import org.json.JSONObject

/**
 * Custom data class which can be used as a part of Event to send additional, custom data.
 * It holds four maps of custom fields of different types.
 *
 * This class is open so you can extend it to create your own event.
 */
open class CustomData {

    /**
     * Custom boolean fields
     */
    var booleanFields: Map<String, Boolean> = mutableMapOf()

    /**
     * Custom integer fields
     */
    var integerFields: Map<String, Int> = mutableMapOf()

    /**
     * Custom string fields
     */
    var stringFields: Map<String, String> = mutableMapOf()

    /**
     * Custom date fields (represented as a UNIX timestamp)
     */
    var dateFields: Map<String, Int> = mutableMapOf()

    /**
     * @return returns all custom fields
     */
    fun getAllFields(): Map<String, Any> = mutableMapOf<String, Any>().apply {
        // Keys are merged in this order and a later putAll replaces an earlier value, so on a
        // duplicate key a date field wins over a string, integer or boolean field.
        putAll(booleanFields)
        putAll(integerFields)
        putAll(stringFields)
        putAll(dateFields)
    }

    /**
     * Each map becomes a nested object under its own key. An empty map still yields an empty
     * object, so all four keys are always present.
     */
    internal open fun toJsonObject() = JSONObject().apply {
        put(JSON_KEY_BOOLEAN_FIELDS, JSONObject(booleanFields))
        put(JSON_KEY_INTEGER_FIELDS, JSONObject(integerFields))
        put(JSON_KEY_STRING_FIELDS, JSONObject(stringFields))
        put(JSON_KEY_DATE_FIELDS, JSONObject(dateFields))
    }

    companion object {
        private const val JSON_KEY_BOOLEAN_FIELDS = "boolean_fields"
        private const val JSON_KEY_INTEGER_FIELDS = "integer_fields"
        private const val JSON_KEY_STRING_FIELDS = "string_fields"
        private const val JSON_KEY_DATE_FIELDS = "date_fields"
    }

}
