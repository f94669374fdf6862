/*
 * Null-tolerant helpers over org.json. The keyed getters return null, or a default, when the key
 * is null, absent or JSON null instead of throwing. The array helpers walk elements by index and
 * cast each one to the reified T. The parsers and map builders catch exceptions and return null,
 * except jsonToMap, which lets parse errors escape.
 */
package pl.quamerio.push.extension

import org.json.JSONArray
import org.json.JSONObject

/**
 * Only an absent key or a JSON null is screened. A present value of an incompatible type still
 * throws from getJSONObject, and the same holds for the sibling getters.
 */
internal fun JSONObject.getJSONObjectOrNull(key: String?): JSONObject? {
    return if (key != null && has(key) && !isNull(key)) getJSONObject(key) else null
}

internal fun JSONObject.getIntOrNull(key: String?): Int? {
    return if (key != null && has(key) && !isNull(key)) getInt(key) else null
}

internal fun JSONObject.getStringOrNull(key: String?): String? {
    return if (key != null && has(key) && !isNull(key)) getString(key) else null
}

/**
 * The default covers a null, absent or JSON null key. For example, {"a":null} with default "x"
 * returns "x".
 */
internal fun JSONObject.getStringOrDefault(key: String?, default: String): String {
    return if (key != null && has(key) && !isNull(key)) getString(key) else default
}

internal fun JSONObject.getBoolOrNull(key: String?): Boolean? {
    return if (key != null && has(key) && !isNull(key)) getBoolean(key) else null
}

internal fun JSONObject.getStringMapOrNull(key: String?): Map<String, String>? {
    if (key == null || !has(key) || isNull(key)) {
        return null
    }
    val value = getJSONObject(key)
    return createStringMapOrNull(value)
}

internal fun <A, B> JSONObject.getMapOrNull(key: String?): Map<A, B>? {
    if (key == null || !has(key) || isNull(key)) {
        return null
    }
    val value = getJSONObject(key)
    return createMapOrNull(value)
}

/**
 * The cast is checked because T is reified, so an element of another type throws
 * ClassCastException. Unlike map, this does not skip JSON null elements: they reach the cast as
 * JSONObject.NULL.
 */
internal inline fun <reified T> JSONArray.forEach(action: (T) -> Unit) {
    for (i in 0 until length()) {
        val obj = get(i)
        action(obj as T)
    }
}

/**
 * Elements equal to JSONObject.NULL are skipped, so the result can be shorter than the array. For
 * example, [1, null, 2] yields two items.
 */
internal inline fun <reified T, R> JSONArray.map(transform: (T) -> R): List<R> {
    val items = mutableListOf<R>()
    (0 until length()).forEach { i ->
        get(i).takeIf { it != JSONObject.NULL }?.let { obj ->
            items.add(transform((obj as T)))
        }
    }
    return items
}

/**
 * Appends into the caller's list and returns that same list, keeping whatever it already held.
 */
internal inline fun <reified T, R> JSONArray.mapTo(to: MutableList<R>, transform: (T) -> R): List<R> {
    (0 until length()).forEach { i ->
        get(i).takeIf { it != JSONObject.NULL }?.let { obj ->
            to.add(transform((obj as T)))
        }
    }
    return to
}

internal inline fun <reified T, R : Any> JSONArray.mapNotNull(transform: (T) -> R): List<R> {
    val items = mutableListOf<R>()
    (0 until length()).forEach { i ->
        get(i).takeIf { it != JSONObject.NULL }?.let { obj ->
            items.add(transform(obj as T))
        }
    }
    return items
}

internal inline fun <reified T, R : Any> JSONArray.mapNotNullTo(to: MutableList<R>, transform: (T) -> R): List<R> {
    (0 until length()).forEach { i ->
        get(i).takeIf { it != JSONObject.NULL }?.let { obj ->
            to.add(transform(obj as T))
        }
    }
    return to
}

/**
 * The getter runs with the object as receiver, so it can read the key with any JSONObject accessor
 * after the presence check.
 */
internal fun <T> JSONObject.getOrNull(key: String?, getter: JSONObject.() -> T): T? {
    return if (key != null && has(key) && !isNull(key)) getter() else null
}

internal fun String?.createJsonArrayOrNull(): JSONArray? {
    return try {
        JSONArray(this)
    } catch (ignored: Exception) {
        null
    }
}

/**
 * Not wrapped in a try, so malformed text throws. Keys holding JSON null are dropped:
 * {"a":"x","b":null} gives {"a":"x"}.
 */
internal fun jsonToMap(json: String): HashMap<String, String> {
    val shares = HashMap<String, String>()
    val jsonObject = JSONObject(json)
    jsonObject.keys().forEach { key ->
        if (!jsonObject.isNull(key)) {
            val value = jsonObject.getString(key)
            shares[key] = value
        }
    }
    return shares
}

internal fun String?.createJsonObjectOrNull(): JSONObject? {
    return try {
        JSONObject(this)
    } catch (ignored: Exception) {
        null
    }
}

/**
 * Each value must be a String or a nested object. Any other value, including JSON null, or a
 * failed nested conversion, fails the cast on the store line, which makes the whole result null.
 * LinkedHashMap keeps the order in which keys() returned the keys.
 */
internal fun createStringMapOrNull(jsonObject: JSONObject): Map<String, String>? {
    return try {
        val map = LinkedHashMap<String, String>()
        jsonObject.keys().forEach { key ->
            val value = jsonObject[key].let {
                if (it is JSONObject) {
                    // a nested object is kept as the JSON text of its string map
                    createStringMapOrNull(it)?.let { nested -> JSONObject(nested).toString() }
                } else {
                    it
                }
            }
            // For example, {"a":"x","b":{"c":"y"}} maps a to "x" and b to the text {"c":"y"}.
            map[key] = value as String
        }
        map
    } catch (ignored: Exception) {
        null
    }
}

/**
 * The casts to A and B are unchecked after erasure, so mismatched types do not throw here; they
 * surface where the caller reads the map. Nested objects become nested maps. A nested conversion
 * that fails stores null for that key instead of failing the whole map.
 */
internal fun <A, B> createMapOrNull(jsonObject: JSONObject): Map<A, B>? {
    return try {
        val map = LinkedHashMap<A, B>()
        jsonObject.keys().forEach { key ->
            val value = jsonObject[key].let {
                if (it is JSONObject) {
                    createMapOrNull<A, B>(it)
                } else {
                    it
                }
            }
            map[key as A] = value as B
        }
        map
    } catch (ignored: Exception) {
        null
    }
}
