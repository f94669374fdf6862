/*
 * Actions a ProductScreenItemAction can carry; CHANGE_TO_HALF_AND_HALF is the only one.
 */
package pl.evtario.pizzahut.ui.product.items

enum class ProductItemAction {
    CHANGE_TO_HALF_AND_HALF

}
