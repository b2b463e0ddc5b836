/*
 * Gets one device location from Google Play services' fused location provider, but only after
 * runtime permissions and the device's location settings allow it. getLocation asks the activity's
 * MiniPermissionManager for location permission; once granted, getLocationBase checks the
 * settings, starts a LocationGrabber and arms a 10-second timer, and whichever of a location or
 * the timeout comes first is delivered. MiniPermissionManager sends one system permission request
 * at a time and queues the rest. Results reach it only through
 * MyLocationActivity.onRequestPermissionsResult, so a calling activity has to extend
 * MyLocationActivity.
 */
package toilet.samruston.com.toilet.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import toilet.samruston.com.toilet.mvp.base.BaseActivity
import toilet.samruston.com.toilet.mvp.base.BasePresenter
import toilet.samruston.com.toilet.mvp.base.BaseView
import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.Random
import java.util.Timer
import java.util.TimerTask

object MyLocation {

    interface OnBaseLocationListener {
        fun onLocation(location: Location)
        fun onFail()
    }

    /**
     * Inherits the single-argument onLocation as well, so an implementer has to provide both the
     * plain form and the form that also takes an address string.
     */
    interface OnLocationAddressListener : OnBaseLocationListener {
        override fun onFail()
        fun onLocation(location: Location, address: String)
    }

    interface OnLocationListener : OnBaseLocationListener {
        override fun onFail()
        override fun onLocation(location: Location)
    }

    /**
     * They need a base activity to call the permission callbacks
     */
    abstract class MyLocationActivity<P : BasePresenter<V>, V : BaseView> : BaseActivity<P, V>() {
        /**
         * Built at construction with this activity, which the manager then holds only through a
         * WeakReference.
         */
        var permissionManager = MiniPermissionManager(this)
            internal set

        /**
         * Without this forwarding a request never completes, isBusy stays true and every later
         * permission check just sits in the queue.
         */
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * True only when the location mode is not off and at least one of the coarse or fine
     * permissions is granted.
     */
    fun isLocationAvailable(context: Context): Boolean = isLocationEnabled(context) && hasLocationPermissions(context)

    /**
     * Never shows a permission dialog and never forces high accuracy; if permission is missing,
     * getLocationBase reports onFail straight away.
     */
    fun getLocationBackground(context: Context, locationListener: OnLocationListener) = getLocationBase(context, locationListener, false)

    /**
     * The callback captures only the application context, not the activity; onGranted may run
     * synchronously when permission is already held, or later after the dialog.
     */
    fun getLocation(activity: MyLocationActivity<*, *>, locationListener: OnLocationListener, forceHighAccuracy: Boolean = false) {
        val applicationContext = activity.applicationContext
        activity.permissionManager.allowedToUseLocation(object : PermissionCallback {
            override fun onGranted() = getLocationBase(applicationContext, locationListener, forceHighAccuracy)
            override fun onFail() = locationListener.onFail()
        })
    }

    fun allowedToUseLocation(activity: MyLocationActivity<*, *>, permissionCallback: PermissionCallback) {
        activity.permissionManager.allowedToUseLocation(permissionCallback)
    }

    fun requestPermission(activity: MyLocationActivity<*, *>, permissions: Array<String>, callback: PermissionCallback) {
        activity.permissionManager.checkPermissions(permissions, callback)
    }

    private fun getLocationBase(context: Context, listener: OnLocationListener, forceHighAccuracy: Boolean) {
        if (isLocationAvailable(context)) {
            // A one-element array serves as a mutable flag shared by the grabber's listener and
            // the timer task; whichever sets it first is delivered, and the other is dropped.
            val locationCalled = booleanArrayOf(false)
            try {
                // The constructor begins connecting to Play services immediately.
                val grabber = LocationGrabber(context, forceHighAccuracy, object : LocationGrabber.MyLocationListener {
                    override fun onLocation(location: Location) {
                        if (!locationCalled[0]) {
                            listener.onLocation(location)
                            locationCalled[0] = true
                        }
                    }
                })
                // Give up if no location has arrived after 10 seconds
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    // This runs on the Timer thread, so the check and the failure are posted to the
                    // main thread, where locations arrive too. The timer's thread then ends.
                    override fun run() {
                        timer.cancel()
                        onMainThread(Runnable {
                            if (!locationCalled[0]) {
                                locationCalled[0] = true
                                grabber.kill()
                                listener.onFail()
                            }
                        })
                    }
                }, 10000)
            } catch (e: Exception) {
                // Any exception while building the grabber or the timer is reported as a failure.
                listener.onFail()
                e.printStackTrace()
            }
        } else {
            // Location is switched off in settings or no location permission is granted.
            listener.onFail()
        }
    }

    private fun hasLocationPermissions(context: Context): Boolean = MiniPermissionManager.hasPermissionOneOf(context, MiniPermissionManager.locationPermissions)

    /**
     * From KitKat on, any LOCATION_MODE other than off counts as enabled; older releases count any
     * non-empty allowed-providers string as enabled.
     */
    private fun isLocationEnabled(context: Context): Boolean {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            var locationMode = Settings.Secure.LOCATION_MODE_OFF
            try {
                // If the setting is missing, locationMode stays LOCATION_MODE_OFF,
                // so location counts as disabled.
                locationMode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            val locationProviders = Settings.Secure.getString(context.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            return !TextUtils.isEmpty(locationProviders)
        }
    }

    fun onMainThread(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }

    @SuppressLint("InlinedApi")
    fun getDeviceLocationMode(context: Context): Int {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                return Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
        } else {
            val locationProviders = Settings.Secure.getString(context.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            if (!TextUtils.isEmpty(locationProviders)) {
                if (locationProviders.contains(LocationManager.GPS_PROVIDER) && locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    return Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
                } else if (locationProviders.contains(LocationManager.GPS_PROVIDER))
                    return Settings.Secure.LOCATION_MODE_SENSORS_ONLY
                else if (locationProviders.contains(LocationManager.NETWORK_PROVIDER))
                    return Settings.Secure.LOCATION_MODE_BATTERY_SAVING
            }
        }
        return Settings.Secure.LOCATION_MODE_OFF
    }

    /**
     * Connects on construction, then in onConnected either hands over a recent cached fix or asks
     * for one fresh update; after a delivery it calls kill so the listener hears from it once.
     */
    private class LocationGrabber(context: Context, internal var forceHighAccuracy: Boolean, internal var listener: MyLocationListener) : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

        internal var context: Context
        internal var mLocationRequest: LocationRequest? = null

        internal var mGoogleApiClient: GoogleApiClient? = null
        internal var mLastLocation: Location? = null

        internal interface MyLocationListener {
            fun onLocation(location: Location)
        }

        init {
            // Keeps only the application context, so the client never holds whatever context was
            // passed in.
            this.context = context.applicationContext

            connect()
        }

        @SuppressLint("MissingPermission")
        fun connect() {
            // Reuses an existing client, so calling connect again after kill reconnects the same
            // instance.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build()
            }

            mGoogleApiClient!!.connect()// Connect the client.
        }

        @SuppressLint("MissingPermission")
        override fun onConnected(bundle: Bundle?) {// Connected to Google Play services

            // May be null when the device has no cached fix.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient!!)

            val locationRequest = LocationRequest()
            mLocationRequest = locationRequest
            locationRequest.setInterval(5000)
            locationRequest.setFastestInterval(5000)
            // One update only, and the request expires after 10 seconds, the same span as the
            // timer in getLocationBase.
            locationRequest.setNumUpdates(1)
            locationRequest.setExpirationDuration(10000)

            val locationMode = getDeviceLocationMode(context)
            // High accuracy is used when the caller forces it or the device is in GPS-only mode;
            // otherwise the request uses balanced power.
            if (locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY || forceHighAccuracy)
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            else
                locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            var complete = false

            if (mLastLocation != null) {
                // abs also accepts a fix stamped slightly in the future. Example: a fix 3 minutes
                // old (180000 ms, within 600000) with 40 m accuracy is delivered at once; one 12
                // minutes old, or 600 m accurate, leads to a fresh request.
                val timeSinceLocation = Math.abs(System.currentTimeMillis() - mLastLocation!!.time).toDouble()
                if (timeSinceLocation <= (1000 * 60 * 10)) {// 10 minutes for last location
                    if (mLastLocation!!.accuracy < 500) {
                        listener.onLocation(mLastLocation!!)
                        kill()
                        complete = true
                    }
                }
            }

            if (!complete)
                // Updates come back to this object's onLocationChanged.
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient!!, locationRequest, this)
        }

        fun kill() {
            // Updates are removed before disconnecting, if the client is connected. A client
            // still connecting is disconnected too, so it never delivers a location.
            if (mGoogleApiClient != null) {
                if (mGoogleApiClient!!.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient!!, this)
                }
                mGoogleApiClient!!.disconnect()
            }
        }

        override fun onLocationChanged(location: android.location.Location?) {
            // Null locations are ignored; after a real one is delivered, kill stops further
            // updates.
            if (location != null) {
                listener.onLocation(location)
                kill()
            }
        }

        /**
         * Connection failure or suspension does nothing here; only the timer in getLocationBase
         * turns a stalled connection into onFail.
         */
        override fun onConnectionFailed(connectionResult: ConnectionResult) {

        }

        override fun onConnectionSuspended(i: Int) {

        }
    }

    interface PermissionCallback {
        fun onGranted()
        fun onFail()
    }

    /**
     * isBusy marks a request in flight; permissionRequests tracks requests sent to the system by
     * their random code, and permissionQueueItems holds calls that arrived while busy, replayed
     * first in, first out.
     */
    class MiniPermissionManager(activity: Activity) {
        /**
         * Each get()!! below throws if the activity has been collected.
         */
        internal var activity: WeakReference<Activity> = WeakReference(activity)
        internal var random: Random
        internal var permissionRequests: ArrayList<PermissionRequest>
        internal var permissionQueueItems: ArrayList<PermissionQueueItem>
        internal var isBusy: Boolean = false

        init {
            random = Random()
            permissionRequests = ArrayList()
            permissionQueueItems = ArrayList()
            isBusy = false
        }

        fun allowedToUseLocation(callback: PermissionCallback) = checkPermissions(locationPermissions, callback)

        fun checkPermissions(permissions: Array<String>, callback: PermissionCallback) {
            checkPermissionsBase(permissions, callback)
        }

        private fun callNextInQueue() {
            // Takes only the oldest queued item, and only when nothing is in flight.
            if (permissionQueueItems.size > 0 && !isBusy) {
                val item = permissionQueueItems.removeAt(0)
                checkPermissionsBase(item.permissions, item.permissionCallback)
            }
        }

        /**
         * When idle, it splits the permissions into held and missing. Missing ones are requested
         * and the manager stays busy until the result arrives. If all are held, busy is cleared
         * and the next queued item is started before this callback's onGranted runs, so an
         * already-granted queued callback can fire first.
         */
        private fun checkPermissionsBase(permissions: Array<String>, callback: PermissionCallback) {
            if (!isBusy) {
                isBusy = true
                var notGranted = ArrayList<String>()
                var granted = ArrayList<String>()

                for (i in permissions.indices) {
                    if (hasPermission(activity.get()!!, permissions[i]))
                        granted.add(permissions[i])
                    else
                        notGranted.add(permissions[i])
                }

                if (notGranted.size > 0) {
                    val perm = notGranted.toTypedArray<String>()
                    // A code from 0 to 254; onRequestPermissionsResult matches on it together with
                    // the exact permission array.
                    val requestInt = this.random.nextInt(255)
                    this.permissionRequests.add(PermissionRequest(requestInt, callback, perm))
                    ActivityCompat.requestPermissions(activity.get()!!, perm, requestInt)
                } else {
                    isBusy = false
                    callNextInQueue()
                    callback.onGranted()
                }
            } else {
                // While busy the call is only queued; callNextInQueue replays it once the current
                // request finishes.
                permissionQueueItems.add(PermissionQueueItem(permissions, callback))
            }
        }

        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray?) {
            // An empty result means the dialog was interrupted, which counts as a refusal.
            if (grantResults != null && grantResults.size > 0) {
                // Latest pending request matching this result
                val index = (permissionRequests.size - 1 downTo 0).firstOrNull {
                    // Both the code and the permission array, element by element, must match. With
                    // no match the method returns early, leaving isBusy and the lists untouched.
                    requestCode == permissionRequests[it].requestInt && Arrays.equals(permissions, permissionRequests[it].permissions)
                } ?: return
                val granted = ArrayList<String>()
                val denied = ArrayList<String>()
                permissions.indices.forEach {
                    if (grantResults[it] == PackageManager.PERMISSION_GRANTED)
                        granted.add(permissions[it])
                    else
                        denied.add(permissions[it])
                }
                // A partial grant counts as granted: coarse allowed and fine denied still calls
                // onGranted, in line with hasPermissionOneOf.
                if (granted.size > 0) {
                    permissionRequests[index].callback.onGranted()
                } else if (denied.size > 0) {
                    permissionRequests[index].callback.onFail()
                }

                // Removing the request and clearing isBusy before callNextInQueue lets the next
                // queued check start.
                this.permissionRequests.removeAt(index)
                this.isBusy = false
                this.callNextInQueue()
            } else {
                // With no result array to compare, the latest request with this code is removed
                // and failed, if one exists.
                val index = permissionRequests.indexOfLast { it.requestInt == requestCode }
                if (index >= 0) permissionRequests.removeAt(index).callback.onFail()
                this.isBusy = false
                this.callNextInQueue()
            }
        }

        inner class PermissionRequest(var requestInt: Int, var callback: PermissionCallback, var permissions: Array<String>)

        inner class PermissionQueueItem(permissions: Array<String>, permissionCallback: PermissionCallback) {
            var permissions: Array<String> = permissions
                internal set
            var permissionCallback: PermissionCallback = permissionCallback
                internal set
        }

        companion object {

            /**
             * Holding either of these two permissions is enough for isLocationAvailable.
             */
            val locationPermissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

            fun hasPermissionOneOf(context: Context, permissions: Array<String>): Boolean {
                // True if at least one listed permission is granted; an empty array gives false.
                return permissions.indices.any { hasPermission(context, permissions[it]) }
            }

            fun hasPermission(context: Context, permission: String): Boolean = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }

    }
}
