/*
 * Lists the HTTP verbs a request can use; each value is the exact method string sent on the
 * connection.
 */
package pl.quamerio.push.http

/**
 * HTTP verbs; value is what HttpURLConnection gets as its request method.
 */
internal enum class Method(val value: String) {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE"),
    PATCH("PATCH");
}
