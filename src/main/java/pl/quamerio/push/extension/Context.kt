package pl.quamerio.push.extension

import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.ContentResolver
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Process

import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

private const val INVALID_RESOURCE_ID = 0
const val INVALID_VERSION_CODE = -1L

/**
 * Tries to lookup drawable resource id for given resource name
 *
 * @param name resource name with optional file extension
 * @return resource id if found and drawable on this platform, null in other case
 */
fun Context.getDrawableResourceIdByName(name: String): Int? {
    // Only the last extension is dropped: "icon.v2.png" looks up "icon.v2", and a name without a
    // dot is used unchanged.
    val nameWithoutExt = name.substringBeforeLast(".")
    val resId = resources.getIdentifier(nameWithoutExt, "drawable", packageName)
    // A vector drawable found on a platform below Lollipop is reported as missing, so callers fall
    // back instead of failing to render it.
    return if (resId != INVALID_RESOURCE_ID && isDrawableProcessible(ContextCompat.getDrawable(this, resId))) {
        resId
    } else {
        null
    }
}

/**
 * Tries to lookup string resource value for given resource name
 *
 * @param name resource name
 * @return value if found, null in other case
 */
fun Context.getStringResourceByName(name: String): String? {
    return resources.getIdentifier(name, "string", packageName)
        .takeIf { it != INVALID_RESOURCE_ID }
        ?.let { getString(it) }
}

/**
 * Tries to lookup resource id for given sound name and raw resource
 *
 * @param name resource name with optional extension such as '.mp3'
 * @return resource id if found, null in other case
 */
fun Context.getRawResourceIdByName(name: String): Int? {
    val nameWithoutExt = name.substringBeforeLast(".")
    return resources.getIdentifier(nameWithoutExt, "raw", packageName)
        .takeIf { it != INVALID_RESOURCE_ID }
}

/**
 * Tries to build an URI to the raw resource with given name
 *
 * @param name resource name with optional extension such as '.mp3'
 * @return URI to the specified resource or null if the resource is missing
 */
fun Context.getRawResourceUriByName(name: String): Uri? {
    val rawId = getRawResourceIdByName(name)
    return if (rawId != null) {
        val basePath = "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${packageName}/raw/"
        val filename = name.substringBeforeLast(".")
        val fullResourcePath = "$basePath$filename"
        Uri.parse(fullResourcePath)
    } else {
        null
    }
}

/**
 * Retrieves application current version code
 *
 * @return version code or [INVALID_VERSION_CODE] if any error
 */
fun Context.versionCode(): Long {
    return try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // longVersionCode exists only from API 28; older platforms return the int versionCode
        // widened to Long.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode.toLong()
        }
    } catch (ignored: Exception) {
        // Any lookup failure yields -1 rather than throwing.
        INVALID_VERSION_CODE
    }
}

private const val PLATFORM_VD_CLAZZ = "android.graphics.drawable.VectorDrawable"

/**
 * Checks if given drawable is a vector drawable
 *
 * @receiver the [Drawable] to be checked
 * @return true if given drawable is a compat or platform vector drawable, false if not
 */
private fun Drawable?.isVectorDrawable(): Boolean {
    return when {
        this is VectorDrawableCompat -> true
        // Compared by class name so the check compiles and runs below API 21, where the platform
        // VectorDrawable class is absent.
        PLATFORM_VD_CLAZZ == this?.javaClass?.name -> true
        else -> false
    }
}

/**
 * Checks if platform supports Vector drawables
 *
 * @return  true if vectors are supported on this platform
 */
private fun isVectorSupport(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}

/**
 * Checks if given drawable is compatible with current platform
 */
private fun isDrawableProcessible(drawable: Drawable?): Boolean {
    // On Lollipop and later every drawable passes; below it only non-vector drawables do, and a
    // null drawable also passes.
    return isVectorSupport() || !drawable.isVectorDrawable()
}

/**
 * Checks if this application is currently in foreground state
 *
 * @receiver the [Context] to be used
 * @return true if application is currently in foreground, false if not
 */
fun Context.isApplicationInForeground(): Boolean {
    (getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.let {
        // A locked screen counts as background even if the process is ranked foreground.
        if (it.isKeyguardLocked) {
            return false
        }
    }

    (getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.let {
        val pid = Process.myPid()
        it.runningAppProcesses.orEmpty()
            .filterNotNull()
            .forEach {
                if (it.pid == pid) {
                    // Only this process's entry decides; IMPORTANCE_FOREGROUND is required, so
                    // visible-but-not-foreground states return false.
                    return it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                }
            }
    }

    // Reached when services are unavailable or this process is not listed.
    return false
}
