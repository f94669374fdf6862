/*
 * Holds one pay-by-link payment option: its value, display name, brand image URL and status.
 */
package pl.evtario.pizzahut.api

data class PayByLink(val value: String,
                     val name: String,
                     val brandImageUrl: String,
                     val status: String)
