/*
 * Models one notification button: a label, an icon name and an optional Action run when the button
 * is tapped. Buttons are parsed from a JSON object and passed through Intents as Parcelables.
 * getText turns known English labels into localized string resources.
 */
package pl.quamerio.push.fcm.action

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import org.json.JSONException
import org.json.JSONObject

import pl.quamerio.push.R
import pl.quamerio.push.extension.getJSONObjectOrNull
import pl.quamerio.push.extension.getStringOrNull

data class ActionButton(
  val text: String?,
  val icon: String?,
  val action: Action?
) : Parcelable {
  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<ActionButton> = Creator()

    @Suppress("UNCHECKED_CAST")
    @Throws(JSONException::class)
    fun fromJson(jsonObject: JSONObject) : ActionButton {
      val text = jsonObject.getStringOrNull("text")
      val icon = jsonObject.getStringOrNull("icon")
      // The nested action is parsed only when an "action" object is present; otherwise the button
      // carries no action.
      val actionJSON = jsonObject.getJSONObjectOrNull("action")

      return ActionButton(
        text = text,
        icon = icon,
        action = if (actionJSON != null) Action.fromJson(actionJSON) else null
      )
    }
  }

  class Creator : Parcelable.Creator<ActionButton> {
    /**
     * Reads text, then icon, then an int flag, and a nonzero flag means an Action follows in the
     * parcel.
     */
    override fun createFromParcel(parcel: Parcel): ActionButton {
      return ActionButton(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) Action.CREATOR.createFromParcel(parcel) else null
      )
    }

    override fun newArray(size: Int): Array<ActionButton?> {
      return arrayOfNulls(size)
    }
  }

  fun getText(context: Context): String? {
    // Matching ignores case, so "Buy Now" lowercases to "buy now" and picks the localized buy-now
    // string. A null text becomes an empty string, which matches no label.
    val textResource = when (this.text?.toLowerCase() ?: "") {
      "see more" -> R.string.quamerio_push_action_title_see_more
      "no thanks"-> R.string.quamerio_push_action_title_no_thanks
      "later"-> R.string.quamerio_push_action_title_later
      "login"-> R.string.quamerio_push_action_title_login
      "decline"-> R.string.quamerio_push_action_title_decline
      "add to cart" -> R.string.quamerio_push_action_title_add_to_cart
      "buy now" -> R.string.quamerio_push_action_title_buy_now
      "open" -> R.string.quamerio_push_action_title_open
      "close" -> R.string.quamerio_push_action_title_close
      "share" -> R.string.quamerio_push_action_title_share
      "accept" -> R.string.quamerio_push_action_title_accept
      "yes" -> R.string.quamerio_push_action_title_yes
      "no" -> R.string.quamerio_push_action_title_no

      else -> null
    }

    // With no matching resource the original text is returned unchanged: "Details" stays
    // "Details", and a null text stays null.
    return textResource?.let {
      context.getString(it)
    } ?: this.text
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // The write order (text, icon, presence flag, then the action) must stay in step with
    // Creator.createFromParcel, or every later field is misread.
    parcel.writeString(text)
    parcel.writeString(icon)
    (action)?.let {
      parcel.writeInt(1) // action is not null
      it.writeToParcel(parcel, 0)
    } ?: run {
      parcel.writeInt(0) // action is null
    }
  }
}
