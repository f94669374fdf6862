package pl.evtario.pizzahut.repository

/**
 * No restaurant has been chosen yet.
 */
class NoRestaurantException : RuntimeException()
