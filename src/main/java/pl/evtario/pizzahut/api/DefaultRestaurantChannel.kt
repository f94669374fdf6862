/*
 * Channel settings holding a meal preparation time, which defaults to zero.
 */
package pl.evtario.pizzahut.api

data class DefaultRestaurantChannel(val prepareMealTime: Int = 0)
