/*
 * Serves RemoteConfigRepository from Firebase Remote Config. The constructor sets a fetch
 * interval, getString reads the currently activated values, and fetchAndActivate suspends until
 * the Firebase task completes.
 */
package pl.evtario.pizzahut.repository

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import kotlinx.coroutines.tasks.await
import timber.log.Timber

class RemoteConfigGoogle() : RemoteConfigRepository {

    private val remoteConfig = Firebase.remoteConfig

    init {
        val configSettings = remoteConfigSettings {
            // 3600 seconds is one hour; fetches within that window are served from the cached
            // config.
            minimumFetchIntervalInSeconds = 3600
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
    }

    override fun getString(parameterName: String): String = remoteConfig.getString(parameterName)

    override suspend fun fetchAndActivate(): Boolean {
        return remoteConfig.fetchAndActivate().apply {
            // The listener only logs, because await still rethrows the task's exception to the
            // caller.
            addOnFailureListener { Timber.e("remoteConfig.fetchAndActivate failure") }
        }.await()
    }
}
