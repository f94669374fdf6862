/*
 * Turns an event into a POST to the events endpoint under the configured API base URL. The event's
 * JSON becomes the body, the app's events token goes in a bearer Authorization header, and the
 * request is passed to the REST client's retrying call, whose final response is returned to the
 * caller.
 */
package pl.quamerio.push.service.repository

import java.net.URL
import pl.quamerio.push.http.HttpClient
import pl.quamerio.push.http.Method
import pl.quamerio.push.http.Request
import pl.quamerio.push.http.Response
import pl.quamerio.push.http.RestClient
import pl.quamerio.push.provider.QuamerioIdProvider
import pl.quamerio.push.service.model.QuamerioEvent

/**
 * Sends one event per request, authorised with the app's events token (bearer), retried with
 * backoff.
 */
internal class ApiRepositoryImpl(private val restClient: RestClient) : ApiRepository {

    override suspend fun sendEvent(event: QuamerioEvent): Response =
        restClient.asyncCallWithRetry(
            Request(
                url = URL(QuamerioIdProvider.quamerioApiUrl + "v1/events"),
                method = Method.POST,
                body = event.toJsonObject().toString(),
                contentType = HttpClient.CONTENT_TYPE_JSON,
                headers = mapOf(HEADER_AUTHORIZATION to "Bearer ${QuamerioIdProvider.quamerioEventsToken}")
            )
        )

    companion object {
        private const val HEADER_AUTHORIZATION = "Authorization"
    }
}
