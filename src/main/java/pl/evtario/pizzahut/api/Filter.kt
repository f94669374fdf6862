/*
 * A keyed, described filter whose availability may be null.
 */
package pl.evtario.pizzahut.api

data class Filter(
        val key: String,
        val available: Boolean?,
        val description: String)
