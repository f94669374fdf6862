/*
 * Always returns an empty parameter map, used when ProductDetailsScreenViewModelDefinition
 * resolves AddressRepository.
 */
package pl.evtario.pizzahut.di

object ProductDetailsAddressParameters : Function0<Map<String,Any>> {
    override operator fun invoke(): Map<String,Any> {
        return emptyMap<String,Any>()
    }
}
