/*
 * Checks the rows of the Near tab, built through the adapter's getView. Each row shows a marker
 * letter, the name, a subtitle of distance or rating followed by the address, and key, fee and
 * wheelchair indicators. The tests also cover opening ToiletActivity from a row, showing distance
 * in feet when useMeters is false, and the single placeholder row shown when the device has no
 * location. nearList writes the settings before launch and then selects the Near tab.
 */
package toilet.samruston.com.toilet

import android.preference.PreferenceManager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import toilet.samruston.com.toilet.TestSupport.await
import toilet.samruston.com.toilet.TestSupport.deviceAt
import toilet.samruston.com.toilet.TestSupport.serve
import toilet.samruston.com.toilet.TestSupport.toilet
import toilet.samruston.com.toilet.TestSupport.waitFor
import toilet.samruston.com.toilet.model.Toilet
import toilet.samruston.com.toilet.utils.API

/** The Near tab (job 3), through MainActivity as the app joins it. */
@RunWith(RobolectricTestRunner::class)
class NearFragmentTest {

    private fun nearList(meters: Boolean): Pair<MainActivity, ListView> {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("defaultedSettings", true).putBoolean("useMeters", meters).commit()
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        activity.bottomNavigationView.selectedItemId = R.id.near_me
        return activity to activity.findViewById(R.id.list)
    }

    /**
     * Passing null as the recycled view makes the adapter build a fresh row on every call.
     */
    private fun row(list: ListView, position: Int, id: Int) =
            list.adapter.getView(position, null, list).findViewById<View>(id)

    private fun text(list: ListView, position: Int, id: Int) = (row(list, position, id) as TextView).text.toString()

    @Test
    fun rowsShowTheToiletsNearTheDeviceAndOpenThem() {
        serve(toilet("Close", 51.5007, -0.12, key = 1, fee = 0, disabled = -1, address = "Near Street"),
                toilet("Rated", 51.502, -0.12, fee = 1, disabled = 1, address = "Far Street"))
        val app = RuntimeEnvironment.getApplication()
        await<Boolean> { API.rateToilet(app, 2, 4, it) }
        await<Boolean> { API.rateToilet(app, 2, 5, it) }
        deviceAt(51.5, -0.12)
        val (activity, list) = nearList(meters = true)
        // Waits until there are two rows and the first is a toilet row, view type 0.
        assertTrue(waitFor { list.adapter.count == 2 && list.adapter.getItemViewType(0) == 0 })

        // Letters follow list order. A latitude difference of 0.0007 gives 77m. The rated toilet's
        // subtitle shows its average, (4 + 5) / 2 = 4.5 stars, in place of a distance.
        assertEquals(listOf("A", "Close", "77m Near Street"), listOf(R.id.markerIcon, R.id.title, R.id.subtitle).map { text(list, 0, it) })
        assertEquals(listOf("B", "Rated", "4.5 stars Far Street"), listOf(R.id.markerIcon, R.id.title, R.id.subtitle).map { text(list, 1, it) })
        // key 1 shows the key indicator. fee 0 and disabled -1 both hide theirs. The second row
        // has key 0, fee 1 and disabled 1, so the reverse holds.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE),
                listOf(R.id.keyContainer, R.id.feeContainer, R.id.wheelchairContainer).map { row(list, 0, it).visibility })
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE),
                listOf(R.id.keyContainer, R.id.feeContainer, R.id.wheelchairContainer).map { row(list, 1, it).visibility })

        // Clicking position 1 opens the second toilet, "Rated".
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ToiletActivity::class.java.name, started.component!!.className)
        assertEquals("Rated", (started.getSerializableExtra("toilet") as Toilet).name)
    }

    @Test
    fun withoutLocationTheListShowsThePlaceholder() {
        serve(toilet("Close", 51.5007, -0.12))
        val (_, list) = nearList(meters = true)
        // Gives any late rows time to arrive before counting. Without a location only the
        // placeholder row is shown.
        waitFor { list.adapter.count > 1 }
        assertEquals(1, list.adapter.count)
        assertEquals("No toilets found near you", (list.adapter.getView(0, null, list) as TextView).text.toString())
    }

    @Test
    fun metresOffShowsFeet() {
        serve(toilet("Close", 51.5007, -0.12, address = "Near Street"), toilet("East", 51.5, -0.11, address = "East Street"))
        deviceAt(51.5, -0.12)
        val (_, list) = nearList(meters = false)
        assertTrue(waitFor { list.adapter.count == 2 && list.adapter.getItemViewType(0) == 0 })
        // The toilet that measured 77m in the first test shows as 253ft with metres turned off.
        assertEquals("253ft Near Street", text(list, 0, R.id.subtitle))
        // A degree of longitude at 51.5° north is 0.62 of one at the equator.
        assertEquals("2270ft East Street", text(list, 1, R.id.subtitle))
    }
}
