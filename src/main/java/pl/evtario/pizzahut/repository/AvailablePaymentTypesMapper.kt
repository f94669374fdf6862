/*
 * RxJava mapping step that reduces a restaurant menu to its list of available payment types.
 */
package pl.evtario.pizzahut.repository

import io.reactivex.functions.Function

import pl.evtario.pizzahut.api.RestaurantMenu

internal object AvailablePaymentTypesMapper: Function<RestaurantMenu, List<String>> {
    override fun apply(t: RestaurantMenu): List<String> {
        return t.availablePaymentTypes
    }
}
