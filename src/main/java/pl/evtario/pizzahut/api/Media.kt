/*
 * Image reference pairing a role id with a URL, passable between Android components as a
 * Parcelable or Serializable.
 */
package pl.evtario.pizzahut.api

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class Media(
    val roleId: String,
    val url: String
): Parcelable, Serializable {
    /**
     * Reads fields in the order writeToParcel writes them; the !! operators throw if either string
     * was null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeString(roleId)
        parcel.writeString(url)
    }
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the CREATOR field to rebuild Media from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Media> {
        override fun createFromParcel(parcel: Parcel): Media {
            return Media(parcel)
        }

        override fun newArray(size: Int): Array<Media?> {
            return arrayOfNulls(size)
        }
    }
}
