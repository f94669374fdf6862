/*
 * Holds the result of one HTTP call with its decoded body.
 */
package pl.quamerio.push.http

import java.io.InputStream

internal data class Response(
    val url: String,
    val status: Int = -1,
    val stream: InputStream? = null,
    val headers: Map<String, List<String>> = emptyMap(),
    val error: Throwable? = null
) {
    /**
     * Reads the whole stream once, at construction, as UTF-8.
     */
    val body: String? = stream?.readBytes()?.toString(Charsets.UTF_8)

    fun isSuccess() = status in 200..299
}
