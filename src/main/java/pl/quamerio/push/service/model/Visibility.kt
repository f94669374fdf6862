/*
 * Maps a lock screen visibility name to its NotificationCompat constant; entries are matched by
 * name, so renaming one changes which pushes it matches.
 */
package pl.quamerio.push.service.model

import androidx.core.app.NotificationCompat

/**
 * Lock screen visibility of a notification, matched by name to the push's "lockscreen_visibility".
 *
 * @property androidValue the matching NotificationCompat visibility
 */
enum class Visibility(val androidValue: Int) {
    PUBLIC(NotificationCompat.VISIBILITY_PUBLIC),
    PRIVATE(NotificationCompat.VISIBILITY_PRIVATE),
    SECRET(NotificationCompat.VISIBILITY_SECRET);
}
