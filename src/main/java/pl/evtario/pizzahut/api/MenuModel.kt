/*
 * Enumerates the menu layouts a vendor can have; type2 is the only one.
 */
package pl.evtario.pizzahut.api

/**
 * The menu layout a vendor uses.
 */
enum class MenuModel {
    type2
}
