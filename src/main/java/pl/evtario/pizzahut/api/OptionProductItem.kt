package pl.evtario.pizzahut.api

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.math.BigDecimal

/**
 * Option product item.
 *
 * @property productId             product's id.
 * @property name                  product's name.
 * @property isDefault             determines whether product is default [true] or not [false].
 * @property isDouble              determines whether product is double [true] or not [false].
 * @property img                   product's image.
 * @property price                 product's price.
 * @property oldPrice              product's old price.
 * @property isAvailable           determines whether product is available [true] or not [false].
 * @property quantity              product's quantity.
 * @property unitPrice             product's unit price.
 * @property description           product's description.
 * @property cyobStep              product's setup step.
 * @property productType           product's type.
 * @property nestedProduct         product's nested product (customization).
 * @property additionalProperties  product's additional properties.
 */
data class OptionProductItem(
    val productId: Int,
    val name: String = "",
    var isDefault: Boolean = false,
    var isDouble: Boolean = false,
    var img: String?,
    val price: BigDecimal = BigDecimal.ZERO,
    val oldPrice: String?,
    val isAvailable: Boolean?,
    val quantity: Int = 0,
    val unitPrice: BigDecimal = BigDecimal.ZERO,
    var description: String?,
    val cyobStep: String?,
    val productType: Int = 0,
    var nestedProduct: ProductObject? = null,
    var additionalProperties: Map<String, String>?
) : Parcelable, Serializable {

    /** Determines if item is eligible to be doubled. */
    val canBeDouble
        get() = additionalProperties?.get(CAN_BE_DOUBLE)?.let { it == "true" }?.let { it } ?: false

    /** Double item price. */
    val doublePrice
        get() = additionalProperties
            ?.get(DOUBLE_PRICE)
            ?.toBigDecimalOrNull()
            ?: BigDecimal.ZERO

    /**
     * Field order here is the wire format: createFromParcel reads in exactly this sequence, so
     * adding, removing or reordering a field must be done in both places.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(productId)
        dest.writeString(name)
        dest.writeInt(if (isDefault) 1 else 0)
        dest.writeInt(if (isDouble) 1 else 0)
        dest.writeString(img)
        dest.writeSerializable(price)
        dest.writeString(oldPrice)
        if (isAvailable != null) {
            dest.writeInt(TRUE_PARCELABLE)
            dest.writeInt(if (isAvailable) 1 else 0)
        } else {
            dest.writeInt(FALSE_PARCELABLE)
        }
        dest.writeInt(quantity)
        dest.writeSerializable(unitPrice)
        dest.writeString(description)
        dest.writeString(cyobStep)
        dest.writeInt(productType)
        // A presence flag precedes the nested product so null can be restored; flags 0 is passed
        // regardless of the caller's flags.
        nestedProduct?.let {
            dest.writeInt(TRUE_PARCELABLE)
            it.writeToParcel(dest, 0)
        } ?: dest.writeInt(FALSE_PARCELABLE)
        // Map is written as a presence flag, its size, then each key and value, letting null and
        // empty maps be told apart.
        additionalProperties?.let { map ->
            dest.writeInt(TRUE_PARCELABLE)
            dest.writeInt(map.size)
            map.onEach { (k, v) ->
                dest.writeString(k)
                dest.writeString(v)
            }
        } ?: dest.writeInt(FALSE_PARCELABLE)
    }

    override fun describeContents() = 0

    class Creator : Parcelable.Creator<OptionProductItem> {
        override fun createFromParcel(source: Parcel): OptionProductItem {
            val productId = source.readInt()
            // name is written from a non-null property, so the read value is expected to be
            // non-null.
            val name = source.readString()!!
            val isDefault = source.readInt() != 0
            val isDouble = source.readInt() != 0
            val img = source.readString()
            // BigDecimal travels as a Serializable, so the cast relies on writeSerializable having
            // stored that same type.
            val price = source.readSerializable() as BigDecimal
            val oldPrice = source.readString()
            // Nullable Boolean is sent as a presence flag followed by the value only when present,
            // so the reader must consume the second int only when the flag is not
            // FALSE_PARCELABLE.
            val isAvailable: Boolean? = if (source.readInt() != FALSE_PARCELABLE) {
                source.readInt() != 0
            } else {
                null
            }
            val quantity = source.readInt()
            val unitPrice = source.readSerializable() as BigDecimal
            val description = source.readString()
            val cyobStep = source.readString()
            val productType = source.readInt()
            // The nested product is read only when the preceding flag is set, mirroring the
            // writer; the nested reader must consume exactly what ProductObject.writeToParcel
            // wrote.
            val nestedProduct = if (source.readInt() != FALSE_PARCELABLE) {
                ProductObject.CREATOR.createFromParcel(source)
            } else {
                null
            }
            // Keys and values are read in pairs, keeping the written order.
            @Suppress("UNCHECKED_CAST")
            val additionalProperties = if (source.readInt() != FALSE_PARCELABLE) {
                // Each entry was written as key then value, so strings are paired in that order; a
                // duplicate key keeps the last value read.
                source.readInt().let { size ->
                    (0 until size).map { source.readString() to source.readString() }
                }.toMap() as Map<String, String>
            } else {
                null
            }

            return OptionProductItem(
                productId,
                name,
                isDefault,
                isDouble,
                img,
                price,
                oldPrice,
                isAvailable,
                quantity,
                unitPrice,
                description,
                cyobStep,
                productType,
                nestedProduct,
                additionalProperties
            )
        }

        override fun newArray(size: Int): Array<OptionProductItem?> = arrayOfNulls(size)
    }

    companion object {
        private const val TRUE_PARCELABLE = 1
        private const val FALSE_PARCELABLE = 0
        val CAN_BE_DOUBLE = "CAN_BE_DOUBLE"
        val DOUBLE_PRICE = "DOUBLE_PRICE"
        val PIZZA_SIZE = "PIZZA_SIZE"

        /**
         * Parcelable lookup expects a static CREATOR field, which JvmField exposes without a
         * getter.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<OptionProductItem> = Creator()
    }
}
