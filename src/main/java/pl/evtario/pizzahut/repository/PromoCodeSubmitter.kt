/*
 * Checks a promo against the current order, then applies the code, re-evaluates the basket through
 * the repository and emits the promo once the new basket is published. Any rejection is thrown as
 * an LceException.
 */
package pl.evtario.pizzahut.repository

import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.api.LceException
import pl.evtario.pizzahut.api.PromoCodeResponse
import pl.evtario.pizzahut.ui.basket.lib.BasketPriceAndDisount
import pl.evtario.pizzahut.util.deepCopy

internal class PromoCodeSubmitter(
        private val repository: RestaurantRepository,
        private val code: String
) : Function<PromoCodeResponse, Publisher<out PromoCodeResponse>> {
    override fun apply(promo: PromoCodeResponse): Publisher<out PromoCodeResponse> {

        if (promo.minimalOrderValue != null) {
            // The promo is rejected when its minimum is above the order's raw total. Equal values
            // pass.
            if (promo.minimalOrderValue > repository.orderTotalPrice.value!!.rawPrice)
                throw LceException(ErrorType.CART_DONT_MEET_PROMO_RULES)
        }

        if (promo.availableDeliveryTypes.contains(repository.orderBasket.value!!.deliveryType)) {
            repository.currentPromo = promo
            val value = repository.orderBasket.value!!
            // The code is set on a copy, so the basket held in orderBasket stays unchanged until
            // evaluation emits.
            val basket = value.basket.deepCopy()
            basket.setPromocode(code)
            return repository
                    .evaluate(value, basket)
                    .map { it.basket }
                    .map {
                        // The evaluated basket replaces the old one, but the promo is what gets
                        // emitted.
                        repository.orderBasket.onNext(value.copy(basket = it))
                        promo
                    }
        } else {
            // Any delivery type other than DELIVERY gets the takeaway error.
            val type = when (repository.orderBasket.value!!.deliveryType) {
                DeliveryType.DELIVERY -> ErrorType.PROMO_NOT_AVAILABLE_IN_DELIVERY
                else -> ErrorType.PROMO_NOT_AVAILABLE_IN_TAKEAWAY
            }
            throw LceException(type)
        }
    }
}
