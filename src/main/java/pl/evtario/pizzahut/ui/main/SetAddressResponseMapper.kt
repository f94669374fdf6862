/*
 * Turns a repository ResponseState into a DeliveryAddressSet: the constructor value when
 * isSuccess() is true, otherwise ERROR.
 */
package pl.evtario.pizzahut.ui.main

import io.reactivex.functions.Function
import pl.evtario.pizzahut.repository.AddressRepository

class SetAddressResponseMapper(private val setAddressResult: AddressRepository.DeliveryAddressSet) : Function<AddressRepository.ResponseState, AddressRepository.DeliveryAddressSet> {
    override fun apply(response: AddressRepository.ResponseState): AddressRepository.DeliveryAddressSet {
        return if(response.isSuccess()) setAddressResult else AddressRepository.DeliveryAddressSet.ERROR
    }
}
