/*
 * Takeaway code state: whether one is required, its current value, express.
 */
package pl.evtario.pizzahut.ui.basket.items

data class BasketScreenItemOthers(
    val requiresTakeawayCode: Boolean,
    val currentTakeawayCode: String?,
    val isExpress: Boolean
) : BasketScreenItem()
