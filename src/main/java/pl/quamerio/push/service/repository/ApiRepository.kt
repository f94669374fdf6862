/*
 * Declares the one call that sends an event and suspends until its HTTP response is available.
 */
package pl.quamerio.push.service.repository

import pl.quamerio.push.http.Response
import pl.quamerio.push.service.model.QuamerioEvent

/**
 * Calls of Quamerio events API.
 */
internal interface ApiRepository {

    suspend fun sendEvent(event: QuamerioEvent): Response
}
