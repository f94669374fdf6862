/*
 * Puts the remote settings source behind a string lookup and a suspending refresh.
 */
package pl.evtario.pizzahut.repository

/**
 * Remote settings of the app, such as the lowest version that may still run.
 */
interface RemoteConfigRepository {

    /**
     * Returns the active value as text, so new values show only after a fetch has been activated.
     */
    fun getString(parameterName: String): String

    /**
     * Fetches the current values and makes them active; true when new values were activated.
     */
    suspend fun fetchAndActivate(): Boolean
}
