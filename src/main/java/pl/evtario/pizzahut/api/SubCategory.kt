package pl.evtario.pizzahut.api

/**
 * A subcategory of a category; sets use the "TILE" type.
 */
data class SubCategory(val id: Int, val type: String? = null)
