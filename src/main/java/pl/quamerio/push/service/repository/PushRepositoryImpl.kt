/*
 * Builds requests to the push API and hands each to the REST client's retrying call. Every request
 * goes through request(), which joins the configured base URL and a path, sets the JSON content
 * type, and adds an HTTP basic Authorization header built from the app's token and secret. Values
 * that go into a path, such as a push id or device token, are URL-encoded first; the JSON body
 * passes through unchanged, even when it is null.
 */
package pl.quamerio.push.service.repository

import android.util.Base64
import java.net.URL
import java.net.URLEncoder
import pl.quamerio.push.http.HttpClient
import pl.quamerio.push.http.Method
import pl.quamerio.push.http.Request
import pl.quamerio.push.http.Response
import pl.quamerio.push.http.RestClient
import pl.quamerio.push.provider.QuamerioIdProvider
import pl.quamerio.push.service.model.Device
import pl.quamerio.push.service.model.Status
import pl.quamerio.push.service.model.User

/**
 * Sends JSON bodies to Quamerio Push API, authorised with the app's token and secret (HTTP basic).
 * Each call is retried with backoff; the last response is returned whether it succeeded or not.
 */
internal class PushRepositoryImpl(private val restClient: RestClient) : PushRepository {

    override suspend fun registerDevice(device: Device): Response =
        restClient.asyncCallWithRetry(request(Method.POST, "v1/devices", device.toJson()))

    /**
     * The push id is not part of the status JSON, so it goes in the path.
     */
    override suspend fun pushStatus(status: Status): Response =
        restClient.asyncCallWithRetry(request(Method.POST, "v1/pushes/${status.id.encoded()}/status", status.toJson()))

    override suspend fun updateUserData(token: String, user: User): Response =
        restClient.asyncCallWithRetry(request(Method.PUT, "v1/devices/${token.encoded()}/user", user.toJson()))

    private fun request(method: Method, path: String, body: String?): Request {
        // Built on every request, so new credentials in QuamerioIdProvider apply at once; basic
        // auth is the Base64 of token:secret.
        val credentials = "${QuamerioIdProvider.quamerioToken}:${QuamerioIdProvider.quamerioSecret}"
        return Request(
            url = URL(QuamerioIdProvider.quamerioApiUrl + path),
            method = method,
            body = body,
            contentType = HttpClient.CONTENT_TYPE_JSON,
            headers = mapOf(
                HEADER_AUTHORIZATION to "Basic " + Base64.encodeToString(credentials.toByteArray(), Base64.NO_WRAP)
            )
        )
    }

    /**
     * Uses the form encoding: a space becomes '+', not %20.
     */
    private fun String.encoded() = URLEncoder.encode(this, "UTF-8")

    companion object {
        private const val HEADER_AUTHORIZATION = "Authorization"
    }
}
