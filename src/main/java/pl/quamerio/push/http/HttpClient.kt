/*
 * Sends a Request over HttpURLConnection and wraps the outcome in a Response. execute opens the
 * connection and applies the method, content type, headers and a UTF-8 body. It then reads the
 * status, stream and headers. An IOException while reading yields status -1 with an empty stream
 * and the caught error.
 */
package pl.quamerio.push.http

import java.io.DataOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets
import javax.net.ssl.HttpsURLConnection
import pl.quamerio.push.extension.empty

internal class HttpClient {
    fun execute(request: Request): Response {
        val connection: HttpURLConnection = request.connect()
        try {
            connection.requestMethod = request.method.value
            // Set before the custom headers, so a content-type entry in headers replaces it; null
            // or blank values are skipped.
            request.contentType?.takeIf { it.isNotBlank() }?.let {
                connection.setRequestProperty("content-type", it)
            }
            for ((name, value) in request.headers) {
                connection.setRequestProperty(name, value)
            }
            connection.doOutput = request.method.doOutput()
            if (request.body != null) {
                val charset = StandardCharsets.UTF_8
                val bytes = request.body.toByteArray(charset)
                DataOutputStream(connection.outputStream)
                    .apply { write(bytes) }
                    .apply { flush() }
            }
        } catch (e: Exception) {
            // Any failure while configuring or writing is only printed, and the response is still
            // read below.
            e.printStackTrace()
        }
        try {
            val status = connection.responseCode
            // errorStream is taken first when present, otherwise the regular input stream.
            val inputStream = connection.errorStream ?: connection.inputStream
            return Response(
                url = connection.url.toString(),
                status = status,
                stream = inputStream,
                headers = connection.headerFields
            )
        } catch (e: IOException) {
            return Response(
                url = connection.url.toString(),
                status = -1,
                stream = empty(),
                error = e
            )
        }
    }

    @Throws(IOException::class)
    private fun Request.connect(): HttpURLConnection {
        val connection = url.openConnection()
        return if (url.protocol == "https") {
            connection as HttpsURLConnection
        } else {
            connection as HttpURLConnection
        }
    }

    /**
     * Only GET leaves output disabled; every other method allows a request body.
     */
    private fun Method.doOutput(): Boolean = when (this) {
        Method.GET -> false
        Method.POST, Method.PUT, Method.DELETE, Method.PATCH -> true
    }

    companion object {
        const val CONTENT_TYPE_JSON = "application/json"
    }
}
