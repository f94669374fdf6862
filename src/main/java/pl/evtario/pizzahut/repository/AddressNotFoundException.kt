package pl.evtario.pizzahut.repository

/**
 * The coordinates could not be turned into an address.
 */
class AddressNotFoundException : RuntimeException()
