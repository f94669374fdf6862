/*
 * Declares the three push API calls; each suspends until a response is available and takes the
 * model whose JSON becomes the request body, plus the device token for the user data update.
 */
package pl.quamerio.push.service.repository

import pl.quamerio.push.http.Response
import pl.quamerio.push.service.model.Device
import pl.quamerio.push.service.model.Status
import pl.quamerio.push.service.model.User

/**
 * Calls of Quamerio Push API: device registration, push status reports and user data updates.
 */
internal interface PushRepository {

    suspend fun registerDevice(device: Device): Response

    suspend fun pushStatus(status: Status): Response

    suspend fun updateUserData(token: String, user: User): Response
}
