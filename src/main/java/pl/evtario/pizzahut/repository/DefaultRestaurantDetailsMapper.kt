/*
 * RxJava mapping step that unwraps a default restaurant details response into the details object
 * it carries, so later steps receive the details directly.
 */
package pl.evtario.pizzahut.repository

import io.reactivex.functions.Function

import pl.evtario.pizzahut.api.DefaultRestaurantDetails
import pl.evtario.pizzahut.api.DefaultRestaurantDetailsResponse

internal object DefaultRestaurantDetailsMapper : Function<DefaultRestaurantDetailsResponse, DefaultRestaurantDetails> {
    override fun apply(t: DefaultRestaurantDetailsResponse): DefaultRestaurantDetails {
        return t.details
    }

}
