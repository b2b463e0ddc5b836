/*
 * Drives MapFragment inside MainActivity and ExploreViewModel on its own. launch starts the
 * activity and waits for the fragment's map. The tests cover the path from server toilets near the
 * device to markers; info-window taps and long presses that start activities; camera moves and the
 * location threshold; how updateToilet merges local and server answers; answers tagged with the
 * point they were asked for; the map type, style and marker icon taken from settings; and the
 * results of location permission requests.
 */
package toilet.samruston.com.toilet

import android.arch.lifecycle.ViewModelProviders
import android.content.pm.PackageManager
import android.os.Looper
import android.preference.PreferenceManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import toilet.samruston.com.toilet.TestSupport.deviceAt
import toilet.samruston.com.toilet.TestSupport.serve
import toilet.samruston.com.toilet.TestSupport.toilet
import toilet.samruston.com.toilet.TestSupport.waitFor
import toilet.samruston.com.toilet.model.Toilet
import toilet.samruston.com.toilet.viewModels.ExploreViewModel

/** The map tab (job 2), through MainActivity as the app joins it. */
@RunWith(RobolectricTestRunner::class)
class MapFragmentTest {

    private fun launch(): Pair<MainActivity, MapFragment> {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<MapFragment>().first()
        // The result of waitFor is not asserted, so a map that never arrives shows up later as a
        // failure at mMap!!.
        waitFor { fragment.mMap != null }
        return activity to fragment
    }

    /**
     * Sorting makes the comparisons independent of the order in which markers were added.
     */
    private fun names(fragment: MapFragment) = fragment.mMap!!.markers.map { it.title }.sorted()

    @Test
    fun nearToiletsBecomeMarkersThatOpenTheirDetails() {
        serve(toilet("Station", 51.5007, -0.1246), toilet("Park", 51.5035, -0.1195), toilet("Paris", 48.88, 2.35))
        deviceAt(51.5, -0.12)
        val (activity, fragment) = launch()
        // Paris is far from the device, so only the two London toilets become markers.
        assertTrue(waitFor { names(fragment) == listOf("Park", "Station") })
        val map = fragment.mMap!!
        assertEquals(12f, map.cameraPosition.zoom)
        assertTrue(map.isMyLocationEnabled)

        map.tapInfoWindow(map.markers.first { it.title == "Park" })
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(ToiletActivity::class.java.name, details.component!!.className)
        assertEquals("Park", (details.getSerializableExtra("toilet") as Toilet).name)

        // A long press starts AddToiletActivity with the pressed point as its latitude and
        // longitude extras.
        map.longPress(LatLng(51.51, -0.13))
        val add = shadowOf(activity).nextStartedActivity
        assertEquals(AddToiletActivity::class.java.name, add.component!!.className)
        assertEquals(51.51, add.getDoubleExtra("latitude", 0.0), 0.0)
        assertEquals(-0.13, add.getDoubleExtra("longitude", 0.0), 0.0)
    }

    @Test
    fun onlyCameraMovesPastTheThresholdsLoad() {
        serve()
        deviceAt(51.5, -0.12)
        val (activity, fragment) = launch()
        val location = ViewModelProviders.of(activity)[ExploreViewModel::class.java].location
        assertTrue(waitFor { location.value?.latitude == 51.5 })
        // A move of 0.01 in latitude leaves the model's location at 51.5, while 0.03 replaces it.
        // The threshold therefore lies between those two distances.
        fragment.moveCamera(51.51, -0.12, 12f)
        assertEquals(51.5, location.value!!.latitude, 0.0)
        fragment.moveCamera(51.53, -0.12, 12f)
        assertEquals(51.53, location.value!!.latitude, 0.0)
    }

    @Test
    fun serverAnswerPrunesMissingNearerMarkersAndLocalAnswerClears() {
        val (_, fragment) = launch()
        val a = Toilet(id = 1, name = "A", latitude = 0.01)
        val b = Toilet(id = 2, name = "B", latitude = 0.02)
        val c = Toilet(id = 3, name = "C", latitude = 0.03)
        // The arguments are the toilets, whether the answer is local, and the latitude and
        // longitude that were asked for. The first answer is local and adds A, B and C.
        fragment.updateToilet(ExploreViewModel.ToiletRespone(arrayListOf(a, b, c), true, 0.0, 0.0))
        // The server answer lacks A. A lies at latitude 0.01, nearer the asked point 0.0 than B or
        // C, so its marker is removed.
        fragment.updateToilet(ExploreViewModel.ToiletRespone(arrayListOf(b, c), false, 0.0, 0.0))
        assertEquals(listOf("B", "C"), names(fragment))
        // Sending the same answer again adds no duplicate markers, so two markers stay visible.
        fragment.updateToilet(ExploreViewModel.ToiletRespone(arrayListOf(b, c), false, 0.0, 0.0))
        assertEquals(2, fragment.countVisibleMarkers())
        // A local answer clears every marker before adding its own, which leaves only D.
        fragment.updateToilet(ExploreViewModel.ToiletRespone(arrayListOf(Toilet(id = 4, name = "D")), true, 0.0, 0.0))
        assertEquals(listOf("D"), names(fragment))
    }

    @Test
    fun eachAnswerCarriesThePointItWasAskedFor() {
        serve(toilet("London", 51.5, -0.12), toilet("Paris", 48.86, 2.35))
        val model = ExploreViewModel(RuntimeEnvironment.getApplication())
        val answers = ArrayList<ExploreViewModel.ToiletRespone>()
        model.toilets.observeForever { answers.add(it!!) }
        // Each setLocation produces a local answer and a server answer, so two points give four
        // answers in all.
        model.setLocation(51.5, -0.12, 12f)
        assertTrue(waitFor { answers.size == 1 })
        // The server's answer for London is still on its way when the place moves to Paris.
        model.setLocation(48.86, 2.35, 12f)
        assertTrue(waitFor { answers.size == 4 })
        // Each server answer holds only the toilet near its own point and carries that point's
        // latitude, even though the second request started before the first answer was in.
        assertEquals(listOf("London" to 51.5, "Paris" to 48.86),
                answers.filter { !it.local }.map { it.toilets.single().name to it.latitude }.sortedBy { it.first })
    }

    @Test
    fun satelliteAndStyleFollowTheSettings() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("satellite", true).putBoolean("basicMap", false).commit()
        val (_, fragment) = launch()
        // Markers are only drawn from an answer, so one is sent to check the icon. satellite sets
        // the map type, and basicMap false applies the style checked below.
        fragment.updateToilet(ExploreViewModel.ToiletRespone(arrayListOf(Toilet(id = 1, name = "A")), true, 0.0, 0.0))
        val map = fragment.mMap!!
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)
        assertTrue(map.mapStyle.json.contains("#f5f5f5"))
        assertEquals(R.drawable.marker_white, map.markers[0].icon.resourceId)
    }

    /**
     * Answers the last permission request with the same result for both requested permissions. The
     * request is returned so callers can tell one request from the next.
     */
    private fun answer(activity: MainActivity, result: Int): Any {
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { result })
        return request
    }

    @Test
    fun bothWaitingChecksGetAGrant() {
        // grant = false leaves the location permission ungranted when the activity launches.
        deviceAt(51.5, -0.12, grant = false)
        val (activity, fragment) = launch()
        // The permission is granted before the result arrives, so the checks that run on the
        // result find it held.
        TestSupport.grant()
        answer(activity, PackageManager.PERMISSION_GRANTED)
        // Both checks waiting on the grant act: the camera moves to the device and the my-location
        // layer turns on.
        assertTrue(waitFor { fragment.mMap!!.cameraPosition.target.latitude == 51.5 })
        assertTrue(fragment.mMap!!.isMyLocationEnabled)
    }

    @Test
    fun aDenialMovesNothing() {
        deviceAt(51.5, -0.12, grant = false)
        val (activity, fragment) = launch()
        val first = answer(activity, PackageManager.PERMISSION_DENIED)
        // The waiting check asks again once the first request is answered.
        assertNotSame(first, answer(activity, PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(fragment.mMap!!.isMyLocationEnabled)
        // After two denials the camera is still at its default target of latitude 0.0.
        assertEquals(0.0, fragment.mMap!!.cameraPosition.target.latitude, 0.0)
    }
}
