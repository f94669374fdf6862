/*
 * Serializable consent flags; data-processing consent defaults to true when the constructor omits
 * it.
 */
package pl.evtario.pizzahut.api

import java.io.Serializable

data class Agreements(
    val acceptTerms: Boolean,
    val acceptDataProcessingAgreement: Boolean? = true,
    var acceptMarketingEmailAgreement: Boolean?,
    var acceptMarketingSmsAgreement: Boolean?
) : Serializable
