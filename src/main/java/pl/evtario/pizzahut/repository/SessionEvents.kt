/*
 * Session events; UNAUTHORIZED is the only value.
 */
package pl.evtario.pizzahut.repository

enum class SessionEvents {
    UNAUTHORIZED
}
