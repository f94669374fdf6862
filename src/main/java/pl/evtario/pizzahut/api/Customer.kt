/*
 * Serializable customer name and phone number, with an email defaulting to null.
 */
package pl.evtario.pizzahut.api

import java.io.Serializable

data class Customer(val customerName: String, val phoneNumber: String, val emailAddress: String? = null) : Serializable
