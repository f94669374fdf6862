/*
 * Wraps a single code string so it can be passed through an Android Parcel or Java serialization.
 */
package pl.evtario.pizzahut.api

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

data class Hints(val code: String) : Parcelable, Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Hints> {
        override fun createFromParcel(parcel: Parcel): Hints {
            // Reads back the one string that writeToParcel wrote; the !! throws if that string
            // comes back null.
            return Hints(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Hints?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Hints> = Creator()
    }
}
