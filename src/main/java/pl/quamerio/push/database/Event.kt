/*
 * Holds one named, timestamped event with four typed parameter maps and optional user data, and
 * moves it across an Android Parcel. writeToParcel flattens the fields in a fixed order, and
 * Creator.createFromParcel reads them back in that same order, so the two must change together;
 * each map travels as its size followed by that many key/value pairs.
 */
package pl.quamerio.push.database

import android.os.Parcel
import android.os.Parcelable

data class Event(
    val id: Int = UNDEFINED,
    val name: String,
    val timestamp: Long,
    val booleanParams: MutableMap<String, Boolean> = mutableMapOf(),
    val stringParams: MutableMap<String, String> = mutableMapOf(),
    val integerParams: MutableMap<String, Int> = mutableMapOf(),
    val dateParams: MutableMap<String, Int> = mutableMapOf(),
    val userData: String?
) : Parcelable {

    /**
     * Rebuilds an Event by reading exactly what writeToParcel wrote. Any added field needs a
     * matching read at the same position, or every later read is shifted.
     */
    class Creator : Parcelable.Creator<Event> {

        override fun createFromParcel(parcel: Parcel): Event {
            val id = parcel.readInt()
            val name = parcel.readString()
            val timestamp = parcel.readLong()

            val booleanMap = mutableMapOf<String, Boolean>()
            val booleanMapSize = parcel.readInt()
            for (index in 0 until booleanMapSize) {
                val key = parcel.readString()
                // Booleans cross the parcel as 1 or 0, so any nonzero int reads back as true.
                val value = (parcel.readInt() != 0)
                booleanMap[key] = value
            }

            val stringMap = mutableMapOf<String, String>()
            val stringMapSize = parcel.readInt()
            for (index in 0 until stringMapSize) {
                val key = parcel.readString()
                val value = parcel.readString()
                stringMap[key] = value
            }

            val integerMap = mutableMapOf<String, Int>()
            val integerMapSize = parcel.readInt()
            for (index in 0 until integerMapSize) {
                val key = parcel.readString()
                val value = parcel.readInt()
                integerMap[key] = value
            }

            val dateMap = mutableMapOf<String, Int>()
            val dateMapSize = parcel.readInt()
            for (index in 0 until dateMapSize) {
                val key = parcel.readString()
                val value = parcel.readInt()
                dateMap[key] = value
            }

            val userData = parcel.readString()

            return Event(id, name, timestamp, booleanMap, stringMap, integerMap, dateMap, userData)
        }

        /**
         * Supplies the typed array the Parcelable machinery fills; its slots start as null.
         */
        override fun newArray(size: Int): Array<Event?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    /**
     * The order is id, name, timestamp, then the boolean, string, integer and date maps, then
     * userData. For example, a booleanParams of {a=true} becomes the int 1, the string a and the
     * int 1.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(id)
        writeString(name)
        writeLong(timestamp)

        writeInt(booleanParams.size)
        booleanParams.forEach { param ->
            writeString(param.key)
            writeInt(if (param.value) 1 else 0)
        }

        writeInt(stringParams.size)
        stringParams.forEach { param ->
            writeString(param.key)
            writeString(param.value)
        }

        writeInt(integerParams.size)
        integerParams.forEach { param ->
            writeString(param.key)
            writeInt(param.value)
        }

        writeInt(dateParams.size)
        dateParams.forEach { param ->
            writeString(param.key)
            writeInt(param.value)
        }

        writeString(userData)
    }

    companion object {
        /**
         * Default id for an Event built outside the database. insertEvent never writes the id, so
         * stored rows get theirs from SQLite.
         */
        const val UNDEFINED = -1

        @JvmField
        val CREATOR: Parcelable.Creator<Event> = Creator()
    }
}
