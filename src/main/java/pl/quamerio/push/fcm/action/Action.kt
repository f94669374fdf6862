/*
 * Describes what a push should do when opened: an optional id, a target url and an ActionType. It
 * is built from JSON and travels between components as a Parcelable.
 */
package pl.quamerio.push.fcm.action

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

import pl.quamerio.push.extension.getStringOrNull
import pl.quamerio.push.extension.toEnumOrDefault

data class Action(
  val id: String? = null,
  val url: String?,
  val type: ActionType
) : Parcelable {
  companion object {

    const val KEY_ACTION = "action"

    @JvmField
    val CREATOR: Parcelable.Creator<Action> = Creator()

    @Suppress("UNCHECKED_CAST")
    fun fromJson(jsonObject: JSONObject): Action {
      val url = jsonObject.getStringOrNull("url")
      val type = jsonObject.getStringOrNull("type")
      val id = jsonObject.getStringOrNull("id")

      // A missing or unrecognised type string goes through toEnumOrDefault with NONE as the
      // fallback.
      return Action(
        id = id,
        url = url,
        type = ActionType::class.java.toEnumOrDefault(type, ActionType.NONE)
      )
    }

    /**
     * A null string gives null, while a non-null string that is not valid JSON makes the
     * JSONObject constructor throw JSONException.
     */
    fun fromJson(json: String?) : Action? = json?.let {
      fromJson(JSONObject(json))
    }
  }

  class Creator : Parcelable.Creator<Action> {

    /**
     * Reads fields in the order writeToParcel writes them: id, url, then the type name, which
     * valueOf turns back into the enum.
     */
    override fun createFromParcel(source: Parcel): Action =
      Action(
        source.readString(),
        source.readString(),
        ActionType.valueOf(source.readString())
      )

    override fun newArray(size: Int): Array<out Action?> {
      return arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(url)
    parcel.writeString(type.name)
  }

}
