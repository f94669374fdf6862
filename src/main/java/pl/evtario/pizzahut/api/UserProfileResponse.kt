/*
 * Wraps the fetched profile, which the JSON nests under a profile key.
 */
package pl.evtario.pizzahut.api

data class UserProfileResponse(
        val profile: UserProfile
)
