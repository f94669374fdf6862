/*
 * True when two doubles differ by less than one millionth.
 */
package pl.evtario.pizzahut.ext

fun Double.equalsDelta(other: Double) = Math.abs(this - other) < 0.000001
