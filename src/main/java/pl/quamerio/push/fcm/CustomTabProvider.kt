package pl.quamerio.push.fcm

import androidx.browser.customtabs.CustomTabsIntent

/**
 * Holds a Custom Tabs builder that only this module can create or reassign.
 */
class CustomTabProvider internal constructor() {
    internal var customTabBuilder: CustomTabsIntent.Builder = CustomTabsIntent.Builder()
}
