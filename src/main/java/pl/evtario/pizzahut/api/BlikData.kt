/*
 * Holds a single Boolean, register, and is compared by value.
 */
package pl.evtario.pizzahut.api

data class BlikData(val register: Boolean)
