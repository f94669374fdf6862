/*
 * Defines an exception type that carries no message or cause.
 */
package pl.evtario.pizzahut.ui.main

class NoPermissionException : Exception()
