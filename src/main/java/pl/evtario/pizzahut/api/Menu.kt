/*
 * Holds a restaurant's menu as five optional category lists and answers lookups across them. Most
 * finders join the non-null lists with listOfNotNull, flatten them and scan each category's
 * products in order, returning the first hit. Set-product checks chain findProductSet into
 * findSetSubcategory, and festival queries all start from getFestivalCategory, which rescans
 * categories on every call.
 */
package pl.evtario.pizzahut.api

data class Menu(
    val categories: List<Category>? = emptyList(),
    val upsellCategories: List<Category>? = emptyList(),
    val extrasCategories: List<Category>? = emptyList(),
    val condimentsCategories: List<Category>? = emptyList(),
    val checkboxCondimentsCategories: List<Category>? = emptyList(),
    val lastmod: Long,
    val restaurantId: Int? = 0
) {
    /**
     * Only extrasCategories is searched; the first product reporting isFeeDelivery wins, and null
     * is returned when none does or the list is null.
     */
    val feeProduct: ProductObject? get() =
        extrasCategories?.flatMap { it.products.values }?.firstOrNull { it.isFeeDelivery() }

    // Matches the first product whose id equals the given id
    fun findProduct(id: Int?): ProductObject? =
        listOfNotNull(
            categories,
            upsellCategories,
            extrasCategories,
            condimentsCategories,
            checkboxCondimentsCategories
        )
            .flatten()
            .flatMap { it.products.values }.firstOrNull { it.id.toString() == id.toString() }

    /**
     * Only categories that hold a subcategory of type "TILE" with this id count; the other list
     * types are scanned too.
     */
    fun findSetSubcategory(id: Int): SubCategory? =
        listOfNotNull(
            categories,
            upsellCategories,
            extrasCategories,
            condimentsCategories,
            checkboxCondimentsCategories
        )
            .flatten()
            .map { it.subCategories }
            .filter { it.find { it.id == id && it.type == "TILE" } != null }
            .flatten()
            .firstOrNull()

    /**
     * Exact id match like findProduct, but only products with a non-empty subCategoryId qualify; a
     * null id matches none.
     */
    fun findProductSet(id: Int?): ProductObject? =
        listOfNotNull(
            categories,
            upsellCategories,
            extrasCategories,
            condimentsCategories,
            checkboxCondimentsCategories
        )
            .flatten()
            .flatMap { it.products.values }
            .firstOrNull { it.id.toString() == id.toString() && !it.subCategoryId.isNullOrEmpty() }

    /**
     * Only the first subCategoryId entry is checked, e.g. [7, 9] tests 7 alone; a missing product
     * or empty list gives false.
     */
    fun itsConfigurableSetProduct(id: Int) =
        findProductSet(id)?.subCategoryId?.takeIf { it.isNotEmpty() }
            ?.let { findSetSubcategory(it.first()) } != null

    /**
     * A null subCategoryId fails the "== true" test; a product listed in two categories appears
     * twice.
     */
    fun getSetForProduct(subCategoryId: Int): List<ProductObject> =
        listOfNotNull(
            categories,
            upsellCategories,
            extrasCategories,
            condimentsCategories,
            checkboxCondimentsCategories
        )
            .flatten()
            .flatMap { it.products.values }
            .filter { it.subCategoryId?.contains(subCategoryId) == true }

    /**
     * Only the main categories list is searched, matching statId exactly.
     */
    fun getFestivalCategory(): Category? =
        categories?.firstOrNull { "SECOND PIZZA -50%" == it.statId }

    val festivalCategoryId: Int? get() =
        getFestivalCategory()?.id

    /**
     * Product ids are the keys of the festival category's products map; no festival category means
     * false.
     */
    fun isFestival(productId: Int) =
        getFestivalCategory()?.products?.containsKey(productId) ?: false

    fun festivalEnabled() = getFestivalCategory() != null
}
