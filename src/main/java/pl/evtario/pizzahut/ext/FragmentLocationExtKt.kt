/*
 * Gets a device location from a fragment's coroutine by first asking for coarse and fine location
 * permission, then checking which providers are enabled. With GPS on, it waits up to 15 seconds
 * for one fine-accuracy fix. Otherwise, with network on, it waits 5 seconds for one coarse fix. If
 * the fresh fix does not arrive, it awaits the fused provider's last known location for up to 5
 * more seconds. Null comes back when both providers are off, when nothing arrives in time, or when
 * permission is refused, which also shows a toast.
 */
package pl.evtario.pizzahut.ext

import android.Manifest
import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.github.florent37.runtimepermission.kotlin.PermissionException
import com.github.florent37.runtimepermission.kotlin.coroutines.experimental.askPermission
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull
import pl.evtario.pizzahut.R
import timber.log.Timber
import kotlin.coroutines.resume

suspend fun Fragment.getLocation(): Location? {
    try {
        // Suspends until both permissions are granted; a refusal throws PermissionException, so
        // none of the location code below runs.
        askPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

        Timber.d("we have permissions")
        Timber.e("Fragment.getLocation()")

        val locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Both flags start false and stay false if the provider check throws, so a failed check
        // counts as a disabled provider.
        val (gps_enabled, network_enabled) = getLocationProvidersAvailability(false, locationManager, false)
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(requireActivity())

        // prefer GPS when enabled, otherwise use network; each falls back to the last known location
        if (gps_enabled) {
            val criteria = Criteria().apply {
                accuracy = Criteria.ACCURACY_FINE
            }

            // On timeout the inner coroutine is cancelled and the result is null, which sends
            // control to the last-location fallback.
            val location = withTimeoutOrNull(15_000) {
                return@withTimeoutOrNull suspendCancellableCoroutine<Location?> { cont ->
                    Timber.e(("suspendCancellableCoroutine"))
                    // time to get exact location
                    val listener = object : LocationListener {
                            override fun onLocationChanged(singleLocation: Location) {
                                Timber.d("requestSingleUpdate gps listener")
                                cont.resume(singleLocation)
                            }

                            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
                            override fun onProviderEnabled(provider: String) = Unit
                            override fun onProviderDisabled(provider: String) = Unit
                        }
                    // Removing the listener on cancellation stops the pending single update once
                    // the timeout or the caller's scope cancels the wait.
                    cont.invokeOnCancellation { locationManager.removeUpdates(listener) }
                    // A null looper makes the callback run on the calling thread's looper.
                    locationManager.requestSingleUpdate(criteria, listener, null)
                }
            }

            if (location != null) {
                return location
            }

            // okay, let's get last location
            return withTimeoutOrNull(5_000) {
                Timber.d("Get lastLocation gps")
                val lastLocation = fusedLocationProviderClient.lastLocation.await()
                Timber.e("Get lastLocation plus $lastLocation")
                lastLocation
            }
        } else if (network_enabled) {

            val criteria = Criteria().apply {
                accuracy = Criteria.ACCURACY_COARSE
            }

            // The network path allows only 5 seconds, against 15 for GPS.
            var location = withTimeoutOrNull(5_000) {
                return@withTimeoutOrNull suspendCancellableCoroutine<Location> { cont ->
                    val listener = object : LocationListener {
                            override fun onLocationChanged(singleLocation: Location) {
                                cont.resume(singleLocation)
                            }

                            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
                            override fun onProviderEnabled(provider: String) = Unit
                            override fun onProviderDisabled(provider: String) = Unit
                        }
                    cont.invokeOnCancellation { locationManager.removeUpdates(listener) }
                    locationManager.requestSingleUpdate(criteria, listener, null)
                }
            }

            if (location != null) {
                return location
            }

            // okay, let's get last location
            return withTimeoutOrNull(5_000) {
                Timber.d("Get lastLocation net")
                fusedLocationProviderClient.lastLocation.await()
            }
        } else {
            // Both gps and network is off?
            return null
        }

    } catch (e: PermissionException) {
        // The toast appears only for denied or permanently denied permissions; the function then
        // falls through to return null.
        if (e.hasDenied() || e.hasForeverDenied()) {
            Toast.makeText(requireContext(), R.string.no_permissions_location, Toast.LENGTH_LONG).show()
        }
    }

    return null
}

/**
 * The Boolean arguments are defaults kept when isProviderEnabled throws; getLocation passes false
 * for both.
 */
private fun getLocationProvidersAvailability(gps_enabled: Boolean, locationManager: LocationManager, network_enabled: Boolean): Pair<Boolean, Boolean> {
    var gpsEnabled = gps_enabled
    var networkEnabled = network_enabled
    try {
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    } catch (ignored: Exception) {
    }

    try {
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    } catch (ignored: Exception) {
    }

    Timber.d("Location Through GPS : $gpsEnabled Location Through Network : $networkEnabled")

    // The order is GPS then network, which is the order getLocation destructures.
    return gpsEnabled to networkEnabled
}
