/*
 * Adapts Android location APIs to coroutines. LocationManager one-shot requests become suspending
 * calls that resume with the first fix. The fused client's last-known-location task is awaited
 * instead of handled through callbacks.
 */
package pl.evtario.pizzahut.ui

import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import com.google.android.gms.location.FusedLocationProviderClient
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import timber.log.Timber
import kotlin.coroutines.resume

/**
 * Suspends until the one-shot location is available.
 */
suspend fun LocationManager.awaitSingleUpdate(criteria: Criteria): Location = suspendCancellableCoroutine { continuation ->
    val listener = object : LocationListener {
        // Resumes the coroutine with the first fix; the listener is removed if the coroutine is
        // cancelled first.
        override fun onLocationChanged(singleLocation: Location) = continuation.resume(singleLocation)
        // The status and provider callbacks do nothing, so a disabled provider never resumes the
        // coroutine; it waits for a fix or for cancellation.
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String?) {}
        override fun onProviderDisabled(provider: String?) {}
    }
    // Cancelling the waiting coroutine unregisters the listener, so no later fix reaches the
    // cancelled continuation.
    continuation.invokeOnCancellation { removeUpdates(listener) }
    // A null looper delivers the callback on the calling thread's looper, so the caller must run
    // on a thread that has one, such as the main thread.
    requestSingleUpdate(criteria, listener, null)
}

suspend fun FusedLocationProviderClient.awaitLastLocation(): Location? {
    Timber.d("Get lastLocation")
    // Yields null when the provider has no cached location; a failed task makes await throw its
    // exception.
    return lastLocation.await()
}

/**
 * Same one-shot flow as awaitSingleUpdate, including listener removal on cancellation.
 */
suspend fun LocationManager.awaitSingleUpdateSecond(criteria: Criteria): Location = suspendCancellableCoroutine { continuation ->
    val listener = object : LocationListener {
        override fun onLocationChanged(singleLocation: Location) = continuation.resume(singleLocation)
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String?) {}
        override fun onProviderDisabled(provider: String?) {}
    }
    continuation.invokeOnCancellation { removeUpdates(listener) }
    requestSingleUpdate(criteria, listener, null)
}

suspend fun FusedLocationProviderClient.awaitLastLocationSecond(): Location? {
    Timber.d("Get lastLocation")
    return lastLocation.await()
}
