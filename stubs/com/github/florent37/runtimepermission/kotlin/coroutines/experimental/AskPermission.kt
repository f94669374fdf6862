// Stand-in for florent37 runtime-permission's coroutine extensions: request runtime permissions and suspend until answered.
package com.github.florent37.runtimepermission.kotlin.coroutines.experimental

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.github.florent37.runtimepermission.kotlin.PermissionException
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

private val nextRequest = AtomicInteger()

/**
 * Returns once every permission in [permissions] is granted, asking the user for those that are
 * not; throws [PermissionException] when any is refused. Call it on the main thread.
 */
suspend fun FragmentActivity.askPermission(vararg permissions: String) {
    // Returns nothing, whereas the library's askPermission returns a PermissionResult listing the
    // accepted permissions.
    val missing = permissions.filter {
        ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
    }
    if (missing.isEmpty()) return
    suspendCancellableCoroutine<Unit> { continuation ->
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activityResultRegistry.register(
            "askPermission#${nextRequest.incrementAndGet()}",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { results ->
            launcher.unregister()
            val refused = missing.filter { results[it] != true }
            if (refused.isEmpty()) {
                continuation.resume(Unit)
            } else {
                // A refused permission whose rationale may no longer be shown was refused for good
                val (denied, foreverDenied) = refused.partition {
                    ActivityCompat.shouldShowRequestPermissionRationale(this, it)
                }
                continuation.resumeWithException(
                    PermissionException(denied, foreverDenied))
            }
        }
        continuation.invokeOnCancellation { runOnUiThread { launcher.unregister() } }
        launcher.launch(missing.toTypedArray())
    }
}

/** [FragmentActivity.askPermission] for the fragment's activity. */
suspend fun Fragment.askPermission(vararg permissions: String) = requireActivity().askPermission(*permissions)
