// Stand-in for Firebase Remote Config: string parameters fetched from a config server and activated.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Parameters come from the last activated fetch; a parameter nothing was fetched for reads as "".
 * Fetches go to the server named by the "remote.config.url" system property, which answers a JSON
 * object of parameter names and values; without that setting there is no server and every fetch
 * fails, leaving the values as they were.
 */
class FirebaseRemoteConfig internal constructor() {

    private var settings = FirebaseRemoteConfigSettings.Builder().build()
    /**
     * Held only in memory, so activated values start empty on each launch; the library keeps
     * activated values on disk across launches.
     */
    private var activated: Map<String, String> = emptyMap()
    private var fetched: Map<String, String>? = null
    private var lastFetchMillis = 0L
    private val client by lazy { OkHttpClient() }

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    fun getString(key: String): String = synchronized(this) { activated[key] } ?: ""

    /** Fetches (unless the last fetch is recent enough) and activates; true when new values were activated. */
    fun fetchAndActivate(): Task<Boolean> {
        val result = TaskCompletionSource<Boolean>()
        val recent = lastFetchMillis != 0L &&
                System.currentTimeMillis() - lastFetchMillis < settings.minimumFetchIntervalInSeconds * 1000
        val url = System.getProperty("remote.config.url")
        when {
            recent -> result.setResult(activate())
            url == null -> result.setException(IOException("No remote config server is set"))
            else -> client.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    result.setException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        val body = response.use {
                            if (!it.isSuccessful) throw IOException("Remote config fetch failed: HTTP ${it.code}")
                            JSONObject(it.body!!.string())
                        }
                        synchronized(this@FirebaseRemoteConfig) {
                            fetched = body.keys().asSequence().associateWith { body.get(it).toString() }
                            lastFetchMillis = System.currentTimeMillis()
                        }
                        result.setResult(activate())
                    } catch (e: Exception) {
                        result.setException(e)
                    }
                }
            })
        }
        return result.task
    }

    @Synchronized
    private fun activate(): Boolean {
        val values = fetched ?: return false
        fetched = null
        val changed = values != activated
        activated = values
        return changed
    }
}
