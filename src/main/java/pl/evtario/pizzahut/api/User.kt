package pl.evtario.pizzahut.api

/**
 * The user part of a mail login reply; the app reads the profile separately, so no field is kept.
 */
class User
