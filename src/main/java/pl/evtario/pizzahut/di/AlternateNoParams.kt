package pl.evtario.pizzahut.di

/** Wrapper for default parameter */
internal object AlternateNoParams: Function0<Map<String,Any>> {
	/**
	 * Supplies an empty parameter map, so resolution gets no injected parameters.
	 */
	override fun invoke(): Map<String,Any> = emptyMap()
}
