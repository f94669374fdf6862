/*
 * Holds the JSON key names that KeyValue.fromJson reads from each array entry.
 */
@file:JvmName("KeyValueKt")

package pl.quamerio.push.service.model

/**
 * An entry missing this key makes getString throw JSONException.
 */
const val KEY_KEY = "key"

const val KEY_VALUE = "value"
