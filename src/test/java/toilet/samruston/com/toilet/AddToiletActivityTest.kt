/*
 * Drives AddToiletActivity under Robolectric. A shadowed Geocoder gives each point a predictable
 * address. open starts the activity with or without a starting point and waits until the map is
 * ready. tap clicks a view and drains the main looper. The tests cover a full submission after a
 * long press, read back with serverToilets; a submit with no marker, which only shows a toast; and
 * a point with zero latitude, which sends nothing to the server.
 */
package toilet.samruston.com.toilet

import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import toilet.samruston.com.toilet.TestSupport.serve
import toilet.samruston.com.toilet.TestSupport.serverToilets
import toilet.samruston.com.toilet.TestSupport.waitFor
import java.util.Locale

/** The add-a-toilet screen (job 5). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AddToiletActivityTest.CornerGeocoder::class])
class AddToiletActivityTest {

    /** A geocoder that knows every point, one street corner by name. */
    @Implements(Geocoder::class)
    class CornerGeocoder {
        companion object {
            @JvmStatic @Implementation fun isPresent() = true
        }

        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
            val address = Address(Locale.UK)
            // For example, (51.51, -0.13) gives "1 Corner Street" and (51.5, -0.12) gives "51.5
            // Street". A second line, "London", is added for every latitude except exactly 51.5,
            // so the start point has a one-line address and the long-pressed point has two lines,
            // which the activity shows as "1 Corner Street, London".
            address.setAddressLine(0, if (latitude == 51.51 && longitude == -0.13) "1 Corner Street" else "$latitude Street")
            if (latitude != 51.5) address.setAddressLine(1, "London")
            return listOf(address)
        }
    }

    /**
     * point is either empty or a latitude followed by a longitude. With no point no extras are
     * put, so the activity starts without a marker.
     */
    private fun open(vararg point: Double): Pair<AddToiletActivity, GoogleMap> {
        val intent = Intent(RuntimeEnvironment.getApplication(), AddToiletActivity::class.java)
        if (point.isNotEmpty()) intent.putExtra("latitude", point[0]).putExtra("longitude", point[1])
        val activity = Robolectric.buildActivity(AddToiletActivity::class.java, intent).setup().get()
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        // waitFor returns false when it times out, so a map that never arrives fails here rather
        // than at map!!.
        assertTrue(waitFor { map != null })
        return activity to map!!
    }

    /** A tap, and the main looper run so the next tap is not taken for a double tap. */
    private fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aLongPressedToiletIsSubmitted() {
        serve()
        val (activity, map) = open(51.5, -0.12)
        assertEquals(51.5, activity.marker!!.position.latitude, 0.0)
        assertTrue(waitFor { activity.address.text.toString() == "51.5 Street" })

        // The long press moves the existing marker and starts a new address lookup, which is why
        // the address is awaited again below.
        map.longPress(LatLng(51.51, -0.13))
        assertEquals(-0.13, activity.marker!!.position.longitude, 0.0)
        assertTrue(waitFor { activity.address.text.toString() == "1 Corner Street, London" })
        tap(activity.toggleFee)
        tap(activity.toggleDisabled)
        // One tap each on the fee and disabled toggles shows their indicators and leaves the key
        // one hidden, so the stored row below has fee 1, key 0 and disabled 1.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE),
                listOf(R.id.enabledFee, R.id.enabledKey, R.id.enabledDisabled).map { activity.findViewById<View>(it).visibility })
        activity.name.setText("Corner Loo")
        tap(activity.submit)

        assertTrue(waitFor { activity.isFinishing })
        assertEquals("Thank you, the toilet has been submitted", ShadowToast.getTextOfLatestToast())
        // single() fails unless the server returns exactly one toilet near the point.
        val stored = serverToilets(51.51, -0.13).single()
        assertEquals(listOf<Any>("Corner Loo", "1 Corner Street, London", 51.51, -0.13, 1, 0, 1),
                stored.run { listOf(name, address, latitude, longitude, fee, key, disabled) })
    }

    @Test
    fun withoutAMarkerNothingIsSent() {
        // open() with no point puts no extras, so the activity has no marker when submit is
        // tapped.
        val (activity, _) = open()
        tap(activity.submit)
        assertEquals("Long press on map to select toilet location", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aZeroLatitudeSendsNothing() {
        serve()
        val (activity, _) = open(0.0, 0.1)
        tap(activity.submit)
        // The condition never holds, so this waits the whole timeout of 1000. That gives any
        // request time to reach the server before the check that nothing was stored.
        waitFor(1000) { false }
        assertFalse(activity.isFinishing)
        assertTrue(serverToilets(0.0, 0.1).isEmpty())
    }
}
