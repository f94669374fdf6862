/*
 * Maps a list of API addresses to an AddressesResponse, copying each address's location latitude
 * and longitude into lat and lng and marking it locationCorrected; a null location leaves both
 * null.
 */
package pl.evtario.pizzahut.repository

import io.reactivex.functions.Function
import pl.evtario.pizzahut.api.AddressesResponse
import pl.evtario.pizzahut.api.ApiAddress

internal object AddressCorrectionMapper : Function<List<ApiAddress>, AddressesResponse> {

    override fun apply(it: List<ApiAddress>): AddressesResponse {
        val addresses = it.map { address ->
            address.copy(
                    lat = address.location?.latitude,
                    lng = address.location?.longitude,
                    locationCorrected = true
            )
        }

        return AddressesResponse(addresses)
    }
}
