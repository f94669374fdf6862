/*
 * Contract for handling a notification action given an application context.
 */
package pl.quamerio.push.fcm

import android.content.Context
import pl.quamerio.push.fcm.action.Action

interface QuamerioActionHandler {
    /**
     * Handle action.
     */
    fun handleAction(applicationContext: Context, action: Action)
}
