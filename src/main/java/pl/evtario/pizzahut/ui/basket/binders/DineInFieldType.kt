/*
 * Tells apart the two dine-in fields: table number and guest count.
 */
package pl.evtario.pizzahut.ui.basket.binders

enum class DineInFieldType {
    TABLE_NR, GUEST_COUNT
}
