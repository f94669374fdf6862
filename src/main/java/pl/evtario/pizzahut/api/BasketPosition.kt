/*
 * Represents one basket line with its quantity, product, ids, notes and payment mode.
 * recalculatePositionPrice must run after quantity or product changes so formatPriceWithSymbol
 * shows a current price; describeProduct renders the chosen configuration as text.
 */
package pl.evtario.pizzahut.api

import java.io.Serializable
import java.math.BigDecimal
import java.util.UUID
import pl.evtario.pizzahut.util.formatPriceWithCurrency
import pl.evtario.pizzahut.util.formatPriceWithPoints
import pl.evtario.pizzahut.util.times

data class BasketPosition(
    var quantity: Int,
    val uuid: UUID,
    val originUuid: UUID? = null,
    var parentUuid: UUID? = null,
    var positionPrice: BigDecimal? = null,
    var product: ProductObject,
    var notes: String? = null,
    var payByPoints: Boolean? = null,
    val hints: List<Hints>? = null
) : Serializable {

    fun recalculatePositionPrice() {
        // Not refreshed automatically; callers rerun this after changing quantity or product.
        positionPrice = product.price * quantity
    }

    fun describeProduct(includeToppings: Boolean = true): String {
        return describeProduct(product, includeToppings)
    }

    private fun describeProduct(product: ProductObject, includeToppings: Boolean): String {
        // Options sort by optionId; toppings drop unless requested, only default items stay, and a
        // missing config gives an empty string.
        return product.productConfig?.let { config ->
            config.sortedBy { it.optionId }
                .filter { includeToppings || !product.isToppingOption(it.optionId) }
                .mapNotNull { it.availableItems?.map { item -> item to it.optionTitle } }
                .flatten()
                .filter { it.first.isDefault }
                .map {
                    val nestedProduct = it.first.nestedProduct
                    if (nestedProduct != null) {
                        // Nested products always include toppings and start on a new line,
                        // prefixed by the option title if present.
                        if (it.second == null) {
                            "\n${it.first.name}: ${describeProduct(nestedProduct, true)}"
                        } else {
                            "\n${it.second} - ${it.first.name}: ${describeProduct(nestedProduct, true)}"
                        }
                    } else {
                        it.first.name
                    }
                }.joinToString(", ").trim('\n')
        } ?: ""
    }

    /**
     * Only an explicit true selects points; a null price yields an empty string.
     */
    fun formatPriceWithSymbol(): String = if (payByPoints == true) {
        positionPrice?.formatPriceWithPoints() ?: ""
    } else {
        positionPrice?.formatPriceWithCurrency() ?: ""
    }

}
