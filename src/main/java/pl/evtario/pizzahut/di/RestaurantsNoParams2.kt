package pl.evtario.pizzahut.di

/** Wrapper for default parameter */
internal object RestaurantsNoParams2: Function0<Map<String,Any>> {
	/**
	 * Empty parameter map used when resolving the AddressRepository in
	 * RestaurantsViewModelFactory.
	 */
	override fun invoke(): Map<String,Any> = emptyMap()
}
