/*
 * Sends HTTP requests through the injected HttpClient and passes every response to a list of
 * interceptors, which starts with the logger. get and post run the request on a background
 * coroutine and hand the response to a callback, while asyncCallWithRetry repeats one request with
 * growing pauses until it succeeds.
 */
package pl.quamerio.push.http

import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import pl.quamerio.push.http.interceptor.loggerInterceptor

internal class RestClient(private val client: HttpClient) : CoroutineScope {

    private val responseInterceptors: MutableList<(Request, Response) -> Unit> = mutableListOf(loggerInterceptor)

    fun get(url: String, responseCallback: (Response) -> Unit): Deferred<Unit> = async {
        val response = request(url, null, Method.GET)
        responseCallback(response)
    }

    fun post(url: String, body: String?, responseCallback: (Response) -> Unit): Deferred<Unit> = async {
        val response = request(url, body, Method.POST)
        responseCallback(response)
    }

    private fun request(url: String, body: String?, method: Method): Response {
        return call(Request(URL(url), method, body))
    }

    fun call(request: Request): Response {
        return client.execute(request).also { response -> responseInterceptors.forEach { it(request, response) } }
    }

    /**
     * Each read builds a new SupervisorJob, so coroutines started by get and post have no shared
     * parent job and cannot be cancelled together.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + SupervisorJob()

    suspend fun asyncCallWithRetry(request: Request, times: Int = 4): Response =
            backOffRetry(times, 100, 1000, 2.0) { call(request) }

    // Retries with exponential backoff; the result of the final attempt is returned whether it succeeded or not.
    private suspend fun backOffRetry(
            times: Int = Int.MAX_VALUE,
            initialDelay: Long = 100,
            maxDelay: Long = 1000,
            factor: Double = 2.0,
            block: suspend () -> Response): Response {
        var currentDelay = initialDelay
        // This loop makes times - 1 attempts and one more follows below; with times = 4 the pauses
        // are 100, 200 and 400 ms. A times of 1 or less gives a single attempt.
        repeat(times - 1) {
            val response = block()
            if (response.isSuccess()) {
                return response
            } else println("Request failed, retry in $currentDelay ms")
            delay(currentDelay)
            currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
        }
        return block()
    }

}
