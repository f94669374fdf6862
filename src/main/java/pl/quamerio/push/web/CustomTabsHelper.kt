/*
 * Picks the package of a browser able to show Custom Tabs. It asks the package manager which apps
 * open a web link, keeps those that also offer the Custom Tabs service, and prefers the default
 * browser among them.
 */
package pl.quamerio.push.web

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.browser.customtabs.CustomTabsService

/**
 * Finds a browser that can show Custom Tabs.
 */
object CustomTabsHelper {

    /**
     * Any http link would do; it only serves to find which apps handle web links.
     */
    private const val TEST_URL = "http://www.example.com"

    /**
     * The default browser wins when it supports Custom Tabs; otherwise the first browser that does.
     *
     * @return package name of the browser to use, or null when no browser supports Custom Tabs
     */
    fun getPackageNameToUse(context: Context): String? {
        val packageManager = context.packageManager
        val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(TEST_URL))
        // With no default browser set, this can resolve to the system chooser, whose package never
        // offers Custom Tabs and so is not picked below.
        val defaultPackage = packageManager.resolveActivity(viewIntent, 0)?.activityInfo?.packageName

        // MATCH_ALL lists every activity that handles the link, not only the default ones.
        val supporting = packageManager.queryIntentActivities(viewIntent, PackageManager.MATCH_ALL)
            .map { it.activityInfo.packageName }
            .filter { packageName ->
                val serviceIntent = Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName)
                // An app counts as supporting Custom Tabs only if it has a service for
                // ACTION_CUSTOM_TABS_CONNECTION.
                packageManager.resolveService(serviceIntent, 0) != null
            }

        // With the default browser B supporting and A, B in the list, B is returned; if B does not
        // support, A is; if neither does, null.
        return if (defaultPackage != null && defaultPackage in supporting) defaultPackage else supporting.firstOrNull()
    }
}
