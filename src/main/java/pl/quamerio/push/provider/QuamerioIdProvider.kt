/*
 * Reads the SDK's identifiers and API endpoint from Android string resources looked up by name,
 * through a context assigned from inside the module. Each getter looks the value up again on every
 * access, so nothing is cached, and all of them yield null while context is null.
 */
package pl.quamerio.push.provider

import android.content.Context
import pl.quamerio.push.extension.getStringResourceByName

object QuamerioIdProvider {

    /**
     * These are resource names passed to getStringResourceByName, not the values; the host app
     * supplies the values in its own resources.
     */
    private const val QUAMERIO_APP_ID_KEY = "quamerio_app_id"
    private const val QUAMERIO_TOKEN_KEY = "quamerio_token"
    private const val QUAMERIO_SECRET_KEY = "quamerio_secret"
    private const val QUAMERIO_EVENT_KEY = "quamerio_events_token"
    private const val FCM_PROJECT_ID_KEY = "fcm_sender_id"
    private const val QUAMERIO_API_URL_KEY = "quamerio_api_url"
    /**
     * JVM system property name consulted before the resource when resolving the API url.
     */
    private const val QUAMERIO_API_URL_PROPERTY = "quamerio.api.url"
    /**
     * Shared by every getter below and held for the process lifetime once assigned.
     */
    internal var context: Context? = null


    val quamerioAppId: String?
        get() = context?.getStringResourceByName(QUAMERIO_APP_ID_KEY)

    val quamerioToken: String?
        get() = context?.getStringResourceByName(QUAMERIO_TOKEN_KEY)

    val quamerioSecret: String?
        get() = context?.getStringResourceByName(QUAMERIO_SECRET_KEY)

    val quamerioEventsToken: String?
        get() = context?.getStringResourceByName(QUAMERIO_EVENT_KEY)

    val fcmProjectId: String?
        get() = context?.getStringResourceByName(FCM_PROJECT_ID_KEY)

    /**
     * Base url of Quamerio Push API, ending with "/"; the system property "quamerio.api.url"
     * overrides the resource, so a run can point the SDK at another server.
     */
    val quamerioApiUrl: String?
        get() = System.getProperty(QUAMERIO_API_URL_PROPERTY) ?: context?.getStringResourceByName(QUAMERIO_API_URL_KEY)

}
