package toilet.samruston.com.toilet

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import toilet.samruston.com.toilet.model.Toilet
import toilet.samruston.com.toilet.utils.API
import toiletserver.ToiletServer

/** The toilet server stand-in on port 80, which the hosts file names for the app's hosts. */
object TestSupport {
    val server: ToiletServer by lazy { ToiletServer(80) }

    /** The server holding just the given toilets (JSON objects), numbered from 1. */
    fun serve(vararg toilets: String): ToiletServer {
        server.reset()
        server.load(toilets.joinToString(",", "[", "]"))
        return server
    }

    fun toilet(name: String, latitude: Double, longitude: Double, fee: Int = 0, key: Int = 0, disabled: Int = 0, address: String = "") =
            """{"name":"$name","latitude":$latitude,"longitude":$longitude,"fee":$fee,"key":$key,"disabled":$disabled,"address":"$address"}"""

    fun grant() = shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Sets the device at the point, with the location permission granted unless told not to. */
    fun deviceAt(latitude: Double, longitude: Double, grant: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        if (grant) grant()
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = latitude
        location.longitude = longitude
        location.accuracy = 10f
        location.time = System.currentTimeMillis()
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
    }

    /** Starts an asynchronous call and waits for the answer it hands its callback. */
    fun <T> await(start: ((T) -> Unit) -> Unit): T {
        var result: T? = null
        start { result = it }
        assertTrue("no answer", waitFor { result != null })
        return result!!
    }

    /** The toilets the server lists near a point, through the app's own API. */
    fun serverToilets(latitude: Double, longitude: Double): List<Toilet> =
            await { API.getToilets(RuntimeEnvironment.getApplication(), latitude, longitude, false, it) }

    /** Runs the main looper until the condition holds, as network answers come from other threads. */
    fun waitFor(millis: Long = 10000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }
}
