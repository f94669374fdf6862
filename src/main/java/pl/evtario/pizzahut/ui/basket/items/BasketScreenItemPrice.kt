/*
 * Price item keyed by uuid; payByPoints is nullable, so null is distinct from false, and
 * availability is kept in a separate flag.
 */
package pl.evtario.pizzahut.ui.basket.items

import java.util.UUID

data class BasketScreenItemPrice(val uuid: UUID,
                                 val price: String,
                                 val payByPoints: Boolean?,
                                 val isPayByPointsAvailable: Boolean) : BasketScreenItem()
