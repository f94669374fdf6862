package pl.quamerio.push.service.model

import org.json.JSONException
import org.json.JSONObject
import pl.quamerio.push.extension.createJsonArrayOrNull

/**
 * Key and value data class used to represent single action payload
 * @property key Key of this value
 * @property value String representation of the value
 */
data class KeyValue(val key: String, val value: String) {

    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: String?): List<KeyValue> {
            // Yields an empty list when the text does not give a JSON array. Entries that are not objects
            // are skipped, so an array of only such entries gives an empty list.
            return json.createJsonArrayOrNull()?.let { jsonArray ->
                mutableListOf<KeyValue>().also { list ->
                    for (index in 0 until jsonArray.length()) {
                        (jsonArray.get(index) as? JSONObject)?.let { jsonObject ->
                            list.add(KeyValue(jsonObject.getString(KEY_KEY), jsonObject.getString(KEY_VALUE)))
                        }
                    }
                }.toList()
            } ?: emptyList()
        }
    }
}
