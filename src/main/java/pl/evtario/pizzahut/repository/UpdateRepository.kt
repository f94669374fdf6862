/*
 * Decides whether an update is forced by comparing a fixed current version with a version read
 * from remote config.
 */
package pl.evtario.pizzahut.repository

import com.g00fy2.versioncompare.Version
import timber.log.Timber

class UpdateRepository(
        private val remoteConfigRepository: RemoteConfigRepository
) {

    suspend fun isUpdateForced(): Boolean {
        // A failed or throwing fetch is only logged, and the code still goes on to read the config
        // value.
        try {
            if (remoteConfigRepository.fetchAndActivate()) {
                Timber.d("remote config fetch successful")
            } else {
                Timber.d("remote config fetch error")
            }
        } catch (t: Exception) {
            Timber.e(t, "remote config fetch error")
        }
        val forcedVersion = remoteConfigRepository.getString("forced_update_version")
        Timber.d("currentVersion :1.8.09, forcedVersion: $forcedVersion")
        val currentVersion = Version("1.8.09")
        // An empty forced version means no forced update. For example, a forced value of 1.9.0
        // returns true because 1.8.09 is lower.
        return if (forcedVersion.isNotEmpty()) {
            currentVersion.isLowerThan(forcedVersion)
        } else {
            false
        }
    }
}
