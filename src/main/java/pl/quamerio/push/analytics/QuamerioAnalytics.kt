/*
 * Records analytics events. trackEvent checks the name, the param keys and the optional user-data
 * JSON. It converts the params into an Event with a timestamp in seconds, stores the event through
 * EventsDatabaseHelper and enqueues EventsService. Before init runs, which QuamerioApp does only
 * after its requirements pass, the helper and context are null, so valid events are dropped
 * silently.
 */
package pl.quamerio.push.analytics

import android.content.Context

import java.util.Date

import kotlin.jvm.JvmStatic

import pl.quamerio.push.Logger
import pl.quamerio.push.database.Event
import pl.quamerio.push.database.EventsDatabaseHelper
import pl.quamerio.push.extension.isJson
import pl.quamerio.push.service.EventsService

object QuamerioAnalytics {

    private const val TIME_DIVIDER = 1000
    private const val CHAR_SPACE = " "
    private const val MAX_EVENT_NAME_LENGTH = 64
    private const val MAX_ADDITIONAL_KEY_NAME_LENGTH = 64

    private var eventsDatabaseHelper: EventsDatabaseHelper? = null
    private var context: Context? = null

    internal fun init(context: Context, eventsDatabaseHelper: EventsDatabaseHelper) {
        this.context = context
        this.eventsDatabaseHelper = eventsDatabaseHelper
    }

    @JvmStatic
    fun trackEvent(
        name: String,
        params: Map<String, Any> = emptyMap(),
        userDataJson: String? = null
    ) {
        // "page_view" passes, while "page view" or a 65-character name is rejected. An empty name
        // passes.
        if (!isEventNameValid(name)) {
            Logger.error("Invalid event name -> $name (Event names can be up to 64, can't contain spaces")
            return
        }

        if (!areParamsValid(params)) {
            return
        }

        if (!isUserDataValid(userDataJson)) {
            Logger.error("Invalid JSON content in userData")
            return
        }

        eventsDatabaseHelper?.insertEvent(prepareEvent(name, params, userDataJson))
        context?.let { EventsService.enqueueRequest(it) }
    }

    @JvmStatic
    fun trackEvent(name: String, key: String, value: String) {
        // Each single-pair overload wraps its pair in a map and uses the defaults, so no user data
        // is sent.
        trackEvent(name, mapOf(key to value))
    }

    @JvmStatic
    fun trackEvent(name: String, key: String, value: Int) {
        trackEvent(name, mapOf(key to value))
    }

    @JvmStatic
    fun trackEvent(name: String, key: String, value: Boolean) {
        trackEvent(name, mapOf(key to value))
    }

    @JvmStatic
    fun trackEvent(name: String, key: String, value: Date) {
        trackEvent(name, mapOf(key to value))
    }

    internal fun prepareEvent(
        name: String,
        params: Map<String, Any>,
        userDataJson: String? = null
    ): Event {
        // Milliseconds are cut to whole seconds, for example 12345678 becomes 12345.
        val timestamp = System.currentTimeMillis() / TIME_DIVIDER
        val event = Event(name = name, timestamp = timestamp, userData = userDataJson)

        params.entries.forEach {
            val key = it.key
            val value = it.value
            // A value of any other type, such as Long or Double, matches no branch and is dropped
            // without a log.
            when {
                value is String -> event.stringParams[key] = value
                value is Int -> event.integerParams[key] = value
                value is Boolean -> event.booleanParams[key] = value
                value is Date -> event.dateParams[key] = value.time.div(TIME_DIVIDER).toInt()
            }
        }
        return event
    }

    private fun isUserDataValid(userDataJson: String?): Boolean {
        return userDataJson?.let {
            // A null payload counts as valid. Comparing with true also treats a null result from
            // isJson as invalid.
            it.isJson() == true
        } ?: true
    }

    private fun isEventNameValid(name: String) =
        !name.contains(CHAR_SPACE) && name.length <= MAX_EVENT_NAME_LENGTH

    private fun areParamsValid(params: Map<String, Any>): Boolean {
        var isValid = true
        // The loop does not stop at the first bad key, so every over-long key is logged.
        params.forEach {
            if (it.key.length > MAX_ADDITIONAL_KEY_NAME_LENGTH) {
                Logger.error("Invalid event param key -> ${it.key} (Key names can be up to 64 long")
                isValid = false
            }
        }
        return isValid
    }
}
