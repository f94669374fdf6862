/*
 * Two modes that a ProductScreenItemCheckbox can carry in its mode field.
 */
package pl.evtario.pizzahut.ui.product.items

enum class Mode {
    DOUBLE_CHEESE,
    CHEESE_MIX
}
