/*
 * Holds stateless helpers for the app. They post work to the main thread, check connectivity, give
 * approximate distances, and build rounded card backgrounds. Most of them read or write flags in
 * the default shared preferences. Distance text is metric or imperial according to "useMeters".
 * defaultSettings seeds that flag once from the locale, and shouldUseMeters falls back to the same
 * locale rule while it is unset.
 */
package toilet.samruston.com.toilet.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import java.util.Locale
import toilet.samruston.com.toilet.R

object Utils {

    fun onMainThread(call: () -> Unit) {
        // The call is always posted to the queue, so it runs later even when the caller is already
        // on the main thread.
        Handler(Looper.getMainLooper()).post {
            call.invoke()
        }
    }

    /**
     * Whether the device is connected to the internet
     *
     * @param context the context to use
     *
     * @return Whether the device is connected to the internet
     */
    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * Whether the device is connected to wifi
     *
     * @param context the context to use
     *
     * @return Whether the device is connected to wifi
     */
    fun isConnectedToWifi(context: Context): Boolean {
        val mConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mWifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        return mWifi != null && mWifi.isConnected
    }

    fun getDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Int {
        val latDiff = lat1 - lat2
        // The longitude difference is scaled by the cosine of the mean latitude, so at 60° a
        // degree of longitude counts as half a degree.
        val lngDiff = (lng1 - lng2) * Math.cos(Math.toRadians((lat1 + lat2) / 2))
        // The result is whole kilometres, truncated; for example, 0.02 degrees gives 2.224, which
        // becomes 2.
        return (111.2 * Math.sqrt(Math.pow(latDiff, 2.0) + Math.pow(lngDiff, 2.0))).toInt()
    }

    fun getDistanceInUnits(context: Context, lat1: Double, lng1: Double, lat2: Double, lng2: Double): String {
        val latDiff = lat1 - lat2
        val lngDiff = (lng1 - lng2) * Math.cos(Math.toRadians((lat1 + lat2) / 2))
        return if (shouldUseMeters(context)) {
            // 111.32 km per degree, in metres. For example, a latitude difference of 0.02 degrees
            // gives 2226 m, shown as "2.2km".
            val meters = (111.32 * Math.sqrt(Math.pow(latDiff, 2.0) + Math.pow(lngDiff, 2.0)) * 1000).toInt()
            if (meters < 1000) {
                "" + meters + "m"
            } else {
                (Math.round(10 * (meters / 1000.0)) / 10.0).toString() + "km"
            }
        } else {
            val meters = (111.32 * Math.sqrt(Math.pow(latDiff, 2.0) + Math.pow(lngDiff, 2.0)) * 1000).toInt()
            // For example, 300 m is 984 ft and shows as "984ft", while 400 m is 1312 ft and shows
            // as "0.2 miles".
            if (toFeet(meters) < 1000) {
                "" + toFeet(meters) + "ft"
            } else {
                "" + toMiles(meters) + " miles"
            }
        }
    }

    /**
     * Create a drawable for use as a background
     *
     * @param context the context to use
     * @param colour  the colour to use for the background
     * @return the created drawable
     */
    fun createBackgroundDrawable(context: Context, colour: Int,
                                 topLeftRound: Boolean,
                                 topRightRound: Boolean,
                                 bottomLeftRound: Boolean,
                                 bottomRightRound: Boolean): GradientDrawable {
        val shape = GradientDrawable()
        shape.mutate()
        shape.gradientType = GradientDrawable.RECTANGLE
        val radius = context.resources.getDimension(R.dimen.card_radius)
        // cornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so bottom-right fills indices 4–5 before bottom-left.
        val floats = FloatArray(8)
        if (topLeftRound) {
            floats[0] = radius
            floats[1] = radius
        }
        if (topRightRound) {
            floats[2] = radius
            floats[3] = radius
        }
        if (bottomRightRound) {
            floats[4] = radius
            floats[5] = radius
        }
        if (bottomLeftRound) {
            floats[6] = radius
            floats[7] = radius
        }
        shape.setColor(colour)
        shape.cornerRadii = floats
        return shape
    }

    @SuppressLint("ApplySharedPref")
    fun addSession(context: Context) {
        // This read-then-increment is written synchronously with commit.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sessions", getSessions(context) + 1).commit()
    }

    fun useBasicMapStyle(context: Context): Boolean {
        // When the flag is unset, the basic style is used.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("basicMap", true)
    }

    fun getSessions(context: Context): Int {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("sessions", 0)
    }

    fun getFacebook(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("facebook", false)
    }

    fun defaultUseMeters(): Boolean {
        val country = Locale.getDefault().country
        // Only locales in the US, LR or MM default to imperial units.
        return !arrayOf("US", "LR", "MM").contains(country)
    }


    fun hasDefaultSettings(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("defaultedSettings", false)
    }

    fun defaultSettings(context: Context) {
        if (!hasDefaultSettings(context)) {
            // The two flags are written with apply in separate edits, so the writes happen
            // asynchronously.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("useMeters", defaultUseMeters()).apply()
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("defaultedSettings", true).apply()
        }
    }

    fun showSatellite(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("satellite", false)
    }

    fun shouldUseMeters(context: Context): Boolean {

        // Until defaultSettings has run, this uses the same locale rule, so the result is the same
        // before and after seeding.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("useMeters", defaultUseMeters())
    }

    fun freeToilets(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("freeToilets", false)
    }

    fun disabledOnly(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("disabledOnly", false)
    }

    fun restartApp(baseContext: Context) {
        val i = baseContext.packageManager
                .getLaunchIntentForPackage(baseContext.packageName)
        // This throws if the package has no launch intent.
        i!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        baseContext.startActivity(i)
    }

    fun toFeet(meters: Int): Int {
        // 3.2808399 feet per metre, rounded to the nearest foot.
        return Math.round(meters * 3.2808399).toInt()
    }

    fun toMiles(meters: Int): Double {
        // The result is rounded to one decimal place; for example, 400 m gives 0.2485, which
        // becomes 0.2.
        return Math.round(10 * (meters * 0.000621371)) / 10.0
    }

}
