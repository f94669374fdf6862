/*
 * Logs one request and response pair through Logger.info, between dashed separator lines. The
 * request body is pretty-printed with three-space indentation when it parses as a JSON object and
 * is printed raw otherwise, and a null response body prints as an empty line.
 */
package pl.quamerio.push.http.interceptor

import org.json.JSONObject
import pl.quamerio.push.Logger
import pl.quamerio.push.http.Request
import pl.quamerio.push.http.Response

internal val loggerInterceptor: (Request, Response) -> Unit = { request, response ->
    "- - - - - - - - - - - - -".let(Logger::info)

    "Request".let(Logger::info)
    ("Headers" + request.headers).let(Logger::info)

    try {
        "Body: ${JSONObject(request.body.toString()).toString(3)}"
    } catch (e: Exception) {
        "Body: ${request.body}"
    }.let(Logger::info)

    "- - - - - - - - - - - - -".let(Logger::info)

    "Response".let(Logger::info)
    ("HTTP Status code: ${response.status} | ${response.url}").let(Logger::info)
    "Body:".let(Logger::info)
    (response.body ?: "").let(Logger::info)

    "- - - - - - - - - - - - -".let(Logger::info)
}
