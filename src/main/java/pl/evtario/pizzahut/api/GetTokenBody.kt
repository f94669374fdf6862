/*
 * Token request body where only the device id must be supplied.
 */
package pl.evtario.pizzahut.api

data class GetTokenBody(
        val deviceUuid: String,
        val deviceUuidSource: String = "FINGERPRINT",
        val source: String = "MOBILE_PH_ANDROID")
