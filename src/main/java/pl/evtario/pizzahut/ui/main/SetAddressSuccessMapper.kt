/*
 * Turns a SuccessResponse into the preset DeliveryAddressSet when its isSuccess flag is set,
 * otherwise into ERROR, whatever value was preset.
 */
package pl.evtario.pizzahut.ui.main

import io.reactivex.functions.Function
import pl.evtario.pizzahut.api.SuccessResponse
import pl.evtario.pizzahut.repository.AddressRepository

class SetAddressSuccessMapper(private val setAddressResult: AddressRepository.DeliveryAddressSet) : Function<SuccessResponse, AddressRepository.DeliveryAddressSet> {
    override fun apply(response: SuccessResponse): AddressRepository.DeliveryAddressSet {
        return if(response.isSuccess) setAddressResult else AddressRepository.DeliveryAddressSet.ERROR
    }
}
