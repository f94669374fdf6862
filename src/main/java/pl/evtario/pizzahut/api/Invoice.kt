/*
 * Invoice record that also builds a single-line address.
 */
package pl.evtario.pizzahut.api

import com.fasterxml.jackson.annotation.JsonInclude

import java.io.Serializable

/**
 * Jackson leaves out properties that still hold their default values, such as a null id or empty
 * strings.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
data class Invoice(
        val id: Int? = null,
        val name : String = "",
        val taxid: String = "",
        val addressCity: String = "",
        val addressStreet: String = "",
        val addressPostalcode: String = "",
        val companyName: String = "",
        val defaultInvoice: Boolean = false
) : Serializable {
    /**
     * Empty parts still leave the comma and spaces in place.
     */
    val address get() = "$addressStreet, $addressPostalcode $addressCity"
}
