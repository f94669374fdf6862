/*
 * Holds the buttons for one notification together with a category id. It is parsed from a JSON
 * object whose "items" array lists the buttons, each built by ActionButton.fromJson. In a Parcel
 * it is stored as the category id, a count, then each button.
 */
package pl.quamerio.push.fcm.action

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONException
import org.json.JSONObject

import pl.quamerio.push.extension.getStringOrNull

data class ActionButtons(
  val categoryId: String?,
  val actionButton: List<ActionButton>
) : Parcelable {

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<ActionButtons> = Creator()

    fun fromJson(json: String?) : ActionButtons? {
      return json?.let {
        fromJson(JSONObject(json))
      }
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(JSONException::class)
    fun fromJson(jsonObject: JSONObject): ActionButtons? {
      // With no "items" key, null is returned rather than an empty button list.
      if (!jsonObject.has("items")) {
        return null
      }

      val categoryId = jsonObject.getStringOrNull("category_id")
      // getJSONArray throws JSONException when "items" holds something other than an array.
      val actionButtons = jsonObject.getJSONArray("items")

      return ActionButtons(
        categoryId = categoryId,
        actionButton = (0 until actionButtons.length()).mapNotNull {
          actionButtons[it] as? JSONObject
        }.mapNotNull {
          ActionButton.fromJson(it)
        }.filterNotNull()
      )
    }
  }

  class Creator : Parcelable.Creator<ActionButtons> {
    /**
     * Reads the category id, then the count, then that many buttons, matching the order
     * writeToParcel uses.
     */
    override fun createFromParcel(parcel: Parcel): ActionButtons {
      return ActionButtons(
        parcel.readString(),
        mutableListOf<ActionButton>().also { actionButtons ->
          parcel.readInt().let { count ->
            for (i in 0 until count) {
              actionButtons.add(ActionButton.CREATOR.createFromParcel(parcel))
            }
          }
        }
      )
    }

    override fun newArray(size: Int): Array<ActionButtons?> {
      return arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(categoryId)
    parcel.writeInt(actionButton.size)
    actionButton.forEach {
      it.writeToParcel(parcel, 0)
    }
  }


}
