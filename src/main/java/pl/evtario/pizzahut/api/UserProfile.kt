/*
 * Carries a user's profile fields to and from the profile endpoints; every field except agreements
 * defaults to empty or false.
 */
package pl.evtario.pizzahut.api

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Leaves empty strings, false and empty lists out of serialized JSON.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
data class UserProfile(
        val login: String = "",
        var emailAddress: String = "",
        var firstName: String = "",
        val lastName: String = "",
        var phoneNo: String = "",
        val birthDate: String= "",
        val gender: String = "",
        val hasDefinedPassword: Boolean= false,
        val agreements: Agreements,
        val avatarLink: String = "",
        val invoices : List<Invoice> = emptyList(),
        val addresses : List<ApiAddress> = emptyList()
)
