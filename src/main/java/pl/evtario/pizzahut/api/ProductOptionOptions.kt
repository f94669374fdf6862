/*
 * Carries one product option with its display fields, extra key-value properties and optional item
 * list, and lets it travel through Android Parcels or Java serialization. The private parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must change
 * together. The nullable booleans, the map, the list and the priority each use a leading 1/0
 * presence flag before their value.
 */
package pl.evtario.pizzahut.api

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class ProductOptionOptions(val optionId: Int,
                                val optionNum: Int = 0,
                                val optionTitle: String?,
                                var img: String?,
                                val price: String?,
                                var description: String?,
                                val singleChoice: Boolean?,
                                val isVolatile: Boolean? = null,
                                var additionalProperties: MutableMap<String, String>? = null,
                                var availableItems: MutableList<OptionProductItem>? = null,
                                val bucketGroupName: String?,
                                val bucketGroupPriority: Int?) : Parcelable, Serializable {

    /**
     * Reads fields back in writeToParcel's order. A presence flag of 0 yields null, and for the
     * map and the list an element count follows the flag.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                // LinkedHashMap keeps entries in the order they were written.
                val map = LinkedHashMap<String, String>(size)

                for (i in 0 until size) {
                    val key = parcel.readString()
                    val value = parcel.readString()
                    // Keys and values are asserted non-null because writeToParcel only writes the
                    // entries of a non-null String-to-String map.
                    map[key!!] = value!!
                }

                map
            } else {
                null
            },
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<OptionProductItem>(size)

                for (i in 0 until size) {
                    // Each item is read through OptionProductItem's own creator, so its format
                    // must match that class's writeToParcel.
                    val item = OptionProductItem.CREATOR.createFromParcel(parcel)
                    list += item
                }

                list
            } else {
                null
            },
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null)

    /**
     * For example, singleChoice = true writes 1 then 1, false writes 1 then 0, and null writes
     * only 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(optionId)
        parcel.writeInt(optionNum)
        parcel.writeString(optionTitle)
        parcel.writeString(img)
        parcel.writeString(price)
        parcel.writeString(description)
        if (singleChoice != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (singleChoice) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (isVolatile != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isVolatile) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (additionalProperties != null) {
            parcel.writeInt(1)
            // The size goes before the entries so the reader knows how many key/value pairs to
            // read.
            parcel.writeInt(additionalProperties!!.size)
            for ((key, value) in additionalProperties!!) {
                parcel.writeString(key)
                parcel.writeString(value)
            }
        } else {
            parcel.writeInt(0)
        }
        if (availableItems != null) {
            parcel.writeInt(1)
            parcel.writeInt(availableItems!!.size)
            for (item in availableItems!!) {
                // Items are written inline one after another, not as nested Parcelables with class
                // names.
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(bucketGroupName)
        if (bucketGroupPriority != null) {
            parcel.writeInt(1)
            parcel.writeInt(bucketGroupPriority)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Returns 0, so no file descriptors are flagged in the contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ProductOptionOptions> {
        override fun createFromParcel(parcel: Parcel): ProductOptionOptions {
            return ProductOptionOptions(parcel)
        }

        override fun newArray(size: Int): Array<ProductOptionOptions?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductOptionOptions> = Creator()
    }
}
