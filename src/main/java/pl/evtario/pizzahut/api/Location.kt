package pl.evtario.pizzahut.api

import java.io.Serializable

/**
 * A point given by the server or chosen by the user, latitude first.
 */
data class Location(val latitude: Double, val longitude: Double) : Serializable
