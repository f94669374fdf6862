package pl.evtario.pizzahut.ui.main

/**
 * Carries no message or cause; the type alone signals that no location fix, fresh or last known,
 * is available.
 */
class NoLastLocation : Exception()
