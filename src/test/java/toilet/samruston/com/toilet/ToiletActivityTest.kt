/*
 * Drives the toilet detail screen under Robolectric against the test server, which each test first
 * fills with serve, so the first toilet it lists gets id 1. Each test opens the screen with a
 * Toilet passed as the "toilet" extra and reads the views filled at once. It then runs the main
 * looper with waitFor so the screen's check against the server can answer. Reports go through the
 * report menu's dialog, and their effect is read back from the server with serverToilets.
 */
package toilet.samruston.com.toilet

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import toilet.samruston.com.toilet.TestSupport.serve
import toilet.samruston.com.toilet.TestSupport.serverToilets
import toilet.samruston.com.toilet.TestSupport.toilet
import toilet.samruston.com.toilet.TestSupport.waitFor
import toilet.samruston.com.toilet.model.Toilet

/** The detail screen (job 4). */
@RunWith(RobolectricTestRunner::class)
class ToiletActivityTest {

    /**
     * setup takes the activity through create, start and resume, so the views are filled and the
     * options menu exists before a test taps anything.
     */
    private fun open(toilet: Toilet): ToiletActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ToiletActivity::class.java).putExtra("toilet", toilet)
        return Robolectric.buildActivity(ToiletActivity::class.java, intent).setup().get()
    }

    /**
     * Going by the assertions below, the first subtitle speaks of disabled access, the second of
     * the key and the third of the fee.
     */
    private fun subtitles(activity: ToiletActivity) = listOf(activity.subtitle1, activity.subtitle2, activity.subtitle3).map { it.text.toString() }

    /**
     * Each clicked row flips its checkbox from the value the toilet had, and rows not named stay
     * as they were. For example, fee 1, key 0 and disabled 1 with the fee and key rows clicked
     * gives false, true, true.
     */
    private fun report(activity: ToiletActivity, vararg rows: Int): Dialog {
        shadowOf(activity).clickMenuItem(R.id.report)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        for (row in rows) dialog.findViewById<View>(row)!!.performClick()
        return dialog
    }

    @Test
    fun showsTheToiletAndAClosedReportRemovesIt() {
        serve(toilet("Station", 51.5, -0.12, fee = 1, key = 0, disabled = 1))
        val activity = open(Toilet(id = 1, name = "Station", latitude = 51.5, longitude = -0.12, fee = 1, key = 0, disabled = 1))
        assertEquals("Station", activity.title.text.toString())
        assertEquals("No address available", activity.address.text.toString())
        assertEquals(listOf("Yes, it has disabled access", "Information unavailable", "This toilet requires a fee"), subtitles(activity))
        // The condition never holds, so this always spends the full second running the looper,
        // giving the screen's server check time to answer; the title stays because the server
        // still lists toilet 1.
        waitFor(1000) { false }
        assertEquals("Station", activity.title.text.toString())

        shadowOf(activity).clickMenuItem(R.id.share)
        // The share item starts a chooser, so the text to share sits in the intent it wraps under
        // EXTRA_INTENT.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Station http://maps.google.com/?q=51.5,-0.12", share.getStringExtra(Intent.EXTRA_TEXT))
        activity.floatingActionButton.performClick()
        // Runs the bound click's re-enabling, which a later test's taps need.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://maps.google.com/maps?daddr=51.5,-0.12", shadowOf(activity).nextStartedActivity.dataString)

        // Clicking the closed row marks the toilet closed; once the report is sent, the server no
        // longer lists it near its point, as the check after the toast shows.
        val dialog = report(activity, R.id.closedContainer) as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Closed report submitted, it will be reviewed shortly" })
        assertTrue(serverToilets(51.5, -0.12).isEmpty())

        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aReportSendsTheCorrections() {
        serve(toilet("Station", 51.5, -0.12, fee = 1, key = 0, disabled = 1))
        val activity = open(Toilet(id = 1, name = "Station", latitude = 51.5, longitude = -0.12, fee = 1, key = 0, disabled = 1))
        val dialog = report(activity, R.id.feeContainer, R.id.keyContainer) as AlertDialog
        assertEquals(listOf(false, true, true), listOf(R.id.fee, R.id.key, R.id.disabled).map { dialog.findViewById<CheckBox>(it)!!.isChecked })
        dialog.findViewById<EditText>(R.id.name)!!.setText("Station Loos")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Report submitted, it will be reviewed shortly" })
        val stored = serverToilets(51.5, -0.12).single()
        // The server keeps the edited name and stores each checkbox as 0 or 1.
        assertEquals(listOf<Any>("Station Loos", 0, 1, 1), listOf(stored.name, stored.fee, stored.key, stored.disabled))
    }

    @Test
    fun unknownValuesAreUnavailableAndAMissingToiletIsClosed() {
        serve()
        // Fee and key of -1 and disabled 0 each show "Information unavailable"; the empty server
        // has no id 7, so the screen's check turns the title to "Toilet Closed" and hides the
        // three detail rows.
        val activity = open(Toilet(id = 7, name = "Gone", latitude = 51.5, longitude = -0.12, fee = -1, key = -1, disabled = 0, address = "High St"))
        assertEquals("High St", activity.address.text.toString())
        assertEquals(List(3) { "Information unavailable" }, subtitles(activity))
        assertTrue(waitFor { activity.title.text.toString() == "Toilet Closed" })
        assertEquals(List(3) { View.GONE }, listOf(activity.disabledContainer, activity.keyContainer, activity.feeContainer).map { it.visibility })
    }

    @Test
    fun withNoNetworkTheScreenStaysAsFilled() {
        serve()
        val app = RuntimeEnvironment.getApplication()
        // With no active network the screen is expected to skip its server check, so the toilet
        // missing from the empty server changes nothing within the second waited below.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = open(Toilet(id = 7, name = "Gone", latitude = 51.5, longitude = -0.12))
        waitFor(1000) { false }
        assertEquals("Gone", activity.title.text.toString())
        assertEquals(View.VISIBLE, activity.feeContainer.visibility)
    }
}
