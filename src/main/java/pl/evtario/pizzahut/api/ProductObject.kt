/*
 * Holds one product from the API: its option groups, its media and a string-keyed map of extra
 * properties. Typed getters read flags and ids from additionalProperties, and they fall back to
 * false, null or a default when the map or the key is absent. The mutators work on the option
 * groups in productConfig. Some remove unused data and others flip isDefault on matching items.
 * writeToParcel and Creator.createFromParcel must handle fields in the same order: each nullable
 * field has a 1/0 presence int in front of it, and each collection has its size in front of it.
 */
package pl.evtario.pizzahut.api

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.math.BigDecimal
import pl.evtario.pizzahut.Const

/**
 * copy() from the data class keeps the same productConfig, item and nestedProduct references, so
 * calling the mutators below on a copy also changes the original.
 */
data class ProductObject(

    val id: Int,
    val name: String = "",
    val price: BigDecimal = BigDecimal.ZERO,
    val isProductAvailable: Boolean?,
    val oldPrice: String?,
    var img: String?,
    var description: String?,
    val productType: Int,
    val optionNum: Int,
    val extrasCategoryId: Int?,
    val extrasCategoriesId: List<Int>?,
    val condimetsCategoryId: Int?,
    val requiredCondimentsCategoryId: Int?,
    val checkboxCondimentsCategoryId: Int?,
    var productConfig: List<ProductOptionOptions>?,
    var additionalProperties: Map<String, String>?,
    val promoCodeProduct: Boolean = false,
    var favouriteProduct: Boolean = false,
    var addInContext: String? = null,
    val tags: List<String> = listOf(),
    var upsellId: Int? = null,
    val statId: String?,
    val media: List<Media> = listOf(),
    val subCategoryId: List<Int>?,

    val priority: Int = 0

) : Parcelable, Serializable {

    fun isFeeDelivery(): Boolean {
        // Only the exact string "true" counts, so "TRUE" or "1" give false.
        return additionalProperties?.get("DELIVERY_FEE_PRODUCT") == "true"
    }

    fun isToppingOption(optionId: Int): Boolean {
        // toInt throws NumberFormatException for a non-numeric value. A missing key gives null,
        // which never equals optionId; for example "12" with optionId 12 gives true.
        return additionalProperties?.get("TOPPING_OPTION_ID")?.toInt() == optionId
    }

    val maxToppings: Int get() {
        // A missing key or map falls back to Const.DEFAULT_MAX_TOPPINGS, and a non-numeric value
        // throws.
        return additionalProperties?.get("MAX_TOPPINGS")?.toInt() ?: Const.DEFAULT_MAX_TOPPINGS
    }

    // Only offered when no cheese mix topping is configured
    val doubleCheeseId: Int? get() {
        // For example, CHEESE_MIX_TOPPING_ID="5" makes this null even when DOUBLE_CHEESE_ITEM_ID
        // is set.
        return if (cheeseMixId == null) {
            additionalProperties?.get("DOUBLE_CHEESE_ITEM_ID")?.toIntOrNull()
        } else null
    }

    val cheeseMixId: Int? get() {
        return additionalProperties?.get("CHEESE_MIX_TOPPING_ID")?.toIntOrNull()
    }

    fun canBeHalfAndHalf(): Boolean {
        return additionalProperties?.get("CAN_BE_HALF_AND_HALF") == "true"
    }

    fun isQuantityChangeDisabled(): Boolean {
        return additionalProperties?.get("DISABLED_QUANTITY_CHANGE") == "true"
    }

    fun getMaxUpsellProductsCombinedQuantity(): Int? {
        // Returns null when the key is missing or the value is not an integer.
        return additionalProperties?.get("MAX_UPSELL_PRODUCTS_COMBINED_QUANTITY")?.toIntOrNull()
    }

    /**
     * In every option group, detaches the nested product from each non-default item; default items
     * keep theirs.
     */
    fun clearUnusedNestedProducts() {
        productConfig?.forEach {
            it.availableItems?.forEach { item ->
                if (!item.isDefault) {
                    item.nestedProduct = null
                }
            }
        }
    }

    /**
     * Takes the first media entry with this role and a non-blank url. For example, [IMG:"",
     * IMG:"a"] gives "a". If none matches, it falls back to img, which is "" after
     * clearUnnecessaryData.
     */
    fun getImage(roleId: String): String? =
        media.firstOrNull { it.roleId == roleId && it.url.isNotBlank() }?.url ?: img

    val detailImageUrl: String?  get() = getImage("DETAIL_IMG")

    val imageUrl: String? get() = getImage("IMG")

    /**
     * Sets text fields to empty strings instead of null, keeps only default items, and recurses
     * into each kept item's nested product.
     */
    fun clearUnnecessaryData() {

        img = ""
        description = ""

        productConfig?.forEach {
            it.img = ""
            it.description = ""
            // The filter runs before the loop below, so only the kept default items get cleared. A
            // null list stays null.
            it.availableItems = it.availableItems?.filter { it.isDefault }?.toMutableList()
            it.availableItems?.forEach {
                it.img = ""
                it.description = ""
                it.nestedProduct?.clearUnnecessaryData()
            }
        }

    }

    fun setOptionIsDefault(optId: Int, isDef: Boolean) {
        // map is used only for its side effect. Every item in every group whose productId matches
        // gets updated, not just the first.
        productConfig?.map {
            it.availableItems?.map {
                if (it.productId == optId) {
                    it.isDefault = isDef
                }
            }
        }
    }

    fun setNestedOptionIsDefault(parentOptId: Int, optId: Int, isDef: Boolean) {
        productConfig?.map {
            // In each group, only the first item with parentOptId is searched. Inside its nested
            // product, every item matching optId is updated.
            it.availableItems?.firstOrNull { it.productId == parentOptId }?.nestedProduct?.productConfig?.map {
                it.availableItems?.map {
                    if (it.productId == optId) {
                        it.isDefault = isDef
                    }
                }
            }
        }
    }

    /**
     * The write order here is a contract with createFromParcel; adding, removing or reordering a
     * field means changing both in step.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeSerializable(price)
        // A Boolean? takes two ints when present (1, then the value) and a single 0 when null.
        if (isProductAvailable != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isProductAvailable) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(oldPrice)
        parcel.writeString(img)
        parcel.writeString(description)
        parcel.writeInt(productType)
        parcel.writeInt(optionNum)
        extrasCategoryId?.let { extrasCategoryId ->
            parcel.writeInt(1)
            parcel.writeInt(extrasCategoryId)
        } ?: run {
            parcel.writeInt(0)
        }
        extrasCategoriesId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { parcel.writeInt(it) }
        } ?: run {
            parcel.writeInt(0)
        }
        condimetsCategoryId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
        requiredCondimentsCategoryId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
        checkboxCondimentsCategoryId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
        productConfig?.let { productConfig ->
            parcel.writeInt(1)
            parcel.writeInt(productConfig.size)
            // Each option group writes itself inline, so the reader must consume them in the same
            // sequence right after the size.
            productConfig.forEach { it.writeToParcel(parcel, 0) }
        } ?: run {
            parcel.writeInt(0)
        }
        additionalProperties?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { (key, value) ->
                parcel.writeString(key)
                parcel.writeString(value)
            }
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (promoCodeProduct) 1 else 0)
        parcel.writeInt(if (favouriteProduct) 1 else 0)
        parcel.writeString(addInContext)
        // Pairs with createStringArrayList in the reader.
        parcel.writeStringList(tags)
        upsellId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeString(statId)
        // media is non-null, so only its size comes before the entries, with no presence flag.
        parcel.writeInt(media.size)
        media.forEach { it.writeToParcel(parcel, 0) }
        subCategoryId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { parcel.writeInt(it) }
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeInt(priority)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ProductObject> {
        /**
         * Named arguments are evaluated in source order, which matches the write order above. That
         * is why each presence int is read before its value.
         */
        override fun createFromParcel(parcel: Parcel): ProductObject {
            return ProductObject(
                id = parcel.readInt(),
                name = parcel.readString()!!,
                price = parcel.readSerializable() as BigDecimal,
                isProductAvailable = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                oldPrice = parcel.readString(),
                img = parcel.readString(),
                description = parcel.readString(),
                productType = parcel.readInt(),
                optionNum = parcel.readInt(),
                extrasCategoryId = if (parcel.readInt() != 0) parcel.readInt() else null,
                extrasCategoriesId = if (parcel.readInt() != 0) {
                    mutableListOf<Int>().apply {
                        // The size is read once when the range is built, and then that many ints
                        // are read.
                        for (i in 0 until parcel.readInt()) add(parcel.readInt())
                    }
                } else null,
                condimetsCategoryId = if (parcel.readInt() != 0) parcel.readInt() else null,
                requiredCondimentsCategoryId = if (parcel.readInt() != 0) parcel.readInt() else null,
                checkboxCondimentsCategoryId = if (parcel.readInt() != 0) parcel.readInt() else null,
                productConfig = if (parcel.readInt() != 0) {
                    mutableListOf<ProductOptionOptions>().apply {
                        for (i in 0 until parcel.readInt()) add(
                            ProductOptionOptions.CREATOR.createFromParcel(parcel)
                        )
                    }
                } else null,
                additionalProperties = if (parcel.readInt() != 0) {
                    mutableMapOf<String, String>().apply {
                        // The key is read before the value, matching the write order. A null key
                        // or value here would throw.
                        for (i in 0 until parcel.readInt()) put(parcel.readString()!!, parcel.readString()!!)
                    }
                } else null,
                promoCodeProduct = parcel.readInt() != 0,
                favouriteProduct = parcel.readInt() != 0,
                addInContext = parcel.readString(),
                tags = parcel.createStringArrayList()!!,
                upsellId = if (parcel.readInt() != 0) parcel.readInt() else null,
                statId = parcel.readString(),
                media = mutableListOf<Media>().apply {
                    // The number of entries comes from the size that writeToParcel wrote for
                    // media.
                    for (i in 0 until parcel.readInt()) add(Media.CREATOR.createFromParcel(parcel))
                },
                subCategoryId = if (parcel.readInt() != 0) {
                    mutableListOf<Int>().apply {
                        for (i in 0 until parcel.readInt()) add(parcel.readInt())
                    }
                } else null,
                priority = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ProductObject?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductObject> = Creator()
    }
}
