/*
 * Describes one menu category: products keyed by integer id, upsell type and rules, subcategories,
 * and optional quantity bounds; statId copies name unless set.
 */
package pl.evtario.pizzahut.api

/**
 * id, priority, minQuantity and maxQuantity have no defaults, so every construction must pass
 * them; the two quantity bounds stay mutable and nullable.
 */
data class Category(
    val id: Int,
    val name: String = "",
    val img: String? = null,
    val statId: String = name,
    val products: Map<Int, ProductObject> = emptyMap(),
    val description: String = "",
    val upsellType: UpsellType = UpsellType.UNKNOWN,
    val upsellRules: List<UpsellRuleDto> = emptyList(),
    val subCategories: List<SubCategory> = emptyList(),
    var minQuantity: Int?,
    var maxQuantity: Int?,
    val priority: Int
)
