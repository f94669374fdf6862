package backend

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class Backend : Dispatcher() {
    private val server = MockWebServer()
    fun start(): String {
        server.dispatcher = this
        server.start()
        return server.url("/").toString()
    }
    override fun dispatch(request: RecordedRequest): MockResponse = MockResponse().setResponseCode(404)
}
