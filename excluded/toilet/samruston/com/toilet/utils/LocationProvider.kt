package toilet.samruston.com.toilet.utils

import android.annotation.SuppressLint
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
import com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.tasks.await
import toilet.samruston.com.toilet.App

/** Provides the user location. */
object LocationProvider {
    private val client: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(App.context)

    @SuppressLint("MissingPermission")
    private suspend fun awaitPoint(priority: Int): Location? {
        val cancelToken = CancellationTokenSource()
        return try {
            client.getCurrentLocation(priority, cancelToken.token).await()
        } catch (e: Exception) {
            null
        } finally {
            // Cancelling the token stops a location request still pending when this coroutine is
            // cancelled.
            cancelToken.cancel()
        }
    }

    /**
     * Returns the user's location, preferring a high accuracy fix obtained within [timeout]
     * milliseconds and otherwise falling back to an already available balanced or last known
     * location.
     */
    suspend fun get(timeout: Long): Location? = coroutineScope {
        // All three requests start together, so the balanced and last known results can already be
        // finished when the high accuracy wait ends.
        val awaitHighAccuracy = async { awaitPoint(PRIORITY_HIGH_ACCURACY) }
        val awaitBalanced = async { awaitPoint(PRIORITY_BALANCED_POWER_ACCURACY) }
        val awaitLast = async { client.lastLocation.await() }

        val highAccuracyLocation: Location? = withTimeoutOrNull(timeout) {
            awaitHighAccuracy.await()
        }
        // Cancels the children still running so unfinished location requests stop.
        coroutineContext.cancelChildren()

        // Fallbacks are only read if already completed; they never extend the wait.
        highAccuracyLocation ?: awaitBalanced.getCompletedOrNull() ?: awaitLast.getCompletedOrNull()
    }
}

/**
 * Returns the result if the [Deferred] has already completed, otherwise null.
 */
fun <T> Deferred<T>.getCompletedOrNull(): T? = try {
    // Throws IllegalStateException while the result is not yet available.
    getCompleted()
} catch (e: IllegalStateException) {
    null
}
