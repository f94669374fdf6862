/*
 * Holds product ids together with an isExtras flag, and as a data class it compares by value.
 */
package pl.evtario.pizzahut.repository

data class ProductPopupData(
        val ids: List<Int>,
        val isExtras: Boolean)
