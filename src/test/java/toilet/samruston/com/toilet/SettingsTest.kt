/*
 * Turns on the freeToilets preference through the real settings screen, leaves it with back, and
 * follows the restart intent. The restarted map must then show only the free toilet.
 */
package toilet.samruston.com.toilet

import android.preference.PreferenceFragment
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import toilet.samruston.com.toilet.TestSupport.deviceAt
import toilet.samruston.com.toilet.TestSupport.serve
import toilet.samruston.com.toilet.TestSupport.toilet
import toilet.samruston.com.toilet.TestSupport.waitFor

/** The settings screen (job 6). */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun freeToiletsOnlyHidesAPaidToiletAfterTheRestart() {
        serve(toilet("Paid", 51.5007, -0.12, fee = 1), toilet("Free", 51.501, -0.12, fee = 0))
        deviceAt(51.5, -0.12)
        val main = Robolectric.setupActivity(MainActivity::class.java)
        shadowOf(main).clickMenuItem(R.id.settings)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        val fragment = settings.fragmentManager.findFragmentById(R.id.fragment) as PreferenceFragment
        val list = fragment.view!!.findViewById<ListView>(android.R.id.list)
        // Finds the list row of the freeToilets preference by key. This assumes each top-level
        // preference occupies one row, in order.
        val position = (0 until list.adapter.count).first { fragment.preferenceScreen.getPreference(it).key == "freeToilets" }
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        // Back from settings starts MainActivity again. The test launches that intent itself.
        settings.onBackPressed()

        val restart = shadowOf(settings).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        val restarted = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        val map = restarted.supportFragmentManager.fragments.filterIsInstance<MapFragment>().first()
        // With the filter on, the paid toilet is absent and "Free" is the only marker.
        assertTrue(waitFor { map.mMap?.markers?.map { it.title } == listOf("Free") })
    }
}
