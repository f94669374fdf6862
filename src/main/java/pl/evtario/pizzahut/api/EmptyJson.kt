/*
 * Body with only an optional success flag, which defaults to true.
 */
package pl.evtario.pizzahut.api

data class EmptyJson(val isSuccess : Boolean? = true) {}
