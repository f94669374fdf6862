/*
 * Wraps a push's string data map as a Parcelable message. Typed properties read the raw entries on
 * each access, while the nested android JSON object is parsed once when the message is built.
 * Parcelling writes the entry count followed by key and value strings. Creator reads them back in
 * the same order to rebuild the map.
 */
package pl.quamerio.push.fcm

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONException
import org.json.JSONObject
import pl.quamerio.push.extension.createJsonObjectOrNull
import pl.quamerio.push.extension.getStringOrNull
import pl.quamerio.push.fcm.action.Action
import pl.quamerio.push.fcm.action.ActionButtons
import pl.quamerio.push.service.model.KeyValue

const val KEY_ID = "id"
const val KEY_TITLE = "title"
const val KEY_BODY = "body"
const val KEY_SOUND = "sound"
const val KEY_IMAGE = "image"
const val KEY_ANDROID = "android"
const val KEY_EXPAND_TEXT = "expanded_text"
const val KEY_LARGE_ICON = "large_icon"
const val KEY_SMALL_ICON = "small_icon"
const val KEY_SILENT = "silent"
const val KEY_FORCE_VISIBILITY_TIL = "force_visibility_until"
const val KEY_LOCK_SCREEN_VISIBILITY = "lockscreen_visibility"
const val KEY_ACTION_BUTTONS = "action_buttons"
const val KEY_CUSTOM_DATA = "custom_data"
const val KET_TTL = "ttl"

data class PushMessage(val data: Map<String, String>) : Parcelable {
    /**
     * Parsed once at construction; a missing android entry leaves it null, so the android getters
     * return null.
     */
    private val androidObject: JSONObject? = data[KEY_ANDROID]?.createJsonObjectOrNull()

    val id: String?
        get() = data[KEY_ID]
    val title: String?
        get() = data[KEY_TITLE]
    val body: String?
        get() = data[KEY_BODY]
    val action: Action?
        get() = Action.fromJson(data[Action.KEY_ACTION])
    val sound: String?
        get() = data[KEY_SOUND]
    val image: String?
        get() = data[KEY_IMAGE]
    val expandText: String?
        get() = androidObject?.getStringOrNull(KEY_EXPAND_TEXT)
    /**
     * Unlike the other android getters, this one parses the android string again on every read.
     */
    val largeIcon: String?
        get() = data[KEY_ANDROID]?.createJsonObjectOrNull()?.getStringOrNull(KEY_LARGE_ICON)
    val smallIcon: String?
        get() = androidObject?.getStringOrNull(KEY_SMALL_ICON)
    /**
     * Gives true only for "true" in any case; any other value gives false.
     */
    val silent: Boolean?
        get() = data[KEY_SILENT]?.toBoolean()
    /**
     * A non-numeric value throws NumberFormatException here rather than yielding null.
     */
    val forceVisibilityTil: Long?
        get() = data[KEY_FORCE_VISIBILITY_TIL]?.toLong()
    val lockScreenVisibility: String?
        get() = androidObject?.getStringOrNull(KEY_LOCK_SCREEN_VISIBILITY)
    val actions: ActionButtons?
        get() = ActionButtons.fromJson(data[KEY_ACTION_BUTTONS])
    val customData: List<KeyValue>
        @Throws(JSONException::class)
        get() = KeyValue.fromJson(data[KEY_CUSTOM_DATA])

    fun has(key: String) = data.containsKey(key)
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            // The count must come first, because createFromParcel repeats that many times, reading
            // a key and then a value.
            writeInt(data.size)
            data.forEach {
                writeString(it.key)
                writeString(it.value)
            }
        }
    }

    companion object {
        @JvmField val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<PushMessage> {
        override fun createFromParcel(source: Parcel): PushMessage {
            val entries = source.run {
                val objects = mutableMapOf<String, String>()

                // Mirrors writeToParcel exactly, e.g. two entries are read as count 2, key1,
                // value1, key2, value2.
                repeat(readInt()) {
                    val key = readString()
                    val value = readString()
                    objects[key] = value
                }

                objects
            }

            return PushMessage(entries)
        }

        override fun newArray(size: Int) = arrayOfNulls<PushMessage>(size)
    }
}
