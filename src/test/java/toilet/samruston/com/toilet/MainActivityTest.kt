/*
 * Exercises MainActivity. Bottom navigation switches which of the map and near frames is visible.
 * After a recreation each tab fragment exists once. The settings menu item and the floating button
 * start their activities. Back first closes an open search bar and only then finishes the
 * activity. changeAds shows or hides the ad container, and message shows a toast.
 */
package toilet.samruston.com.toilet

import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The main screen (job 1). */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnTheMapAndSwitchesToNear() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        assertEquals(View.VISIBLE, activity.frameLayoutMap.visibility)
        assertEquals(View.GONE, activity.frameLayoutNear.visibility)
        activity.bottomNavigationView.selectedItemId = R.id.near_me
        assertEquals(View.GONE, activity.frameLayoutMap.visibility)
        assertEquals(View.VISIBLE, activity.frameLayoutNear.visibility)

        // Recreating must restore the existing fragments rather than add new ones. A duplicate
        // would show as a third name in the sorted list.
        val recreated = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        assertEquals(listOf("MapFragment", "NearFragment"),
                recreated.supportFragmentManager.fragments.map { it.javaClass.simpleName }.sorted())
    }

    @Test
    fun menuFabSearchAdsAndMessages() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        shadowOf(activity).clickMenuItem(R.id.settings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.floatingActionButton.performClick()
        // The looper is idled before reading the started activity, so any work the click posted
        // has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AddToiletActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.showSearch()
        activity.searchText.setText("Soho")
        assertEquals(View.VISIBLE, activity.searchBar.visibility)
        // With search open, back only hides the bar and clears its text. The second back press at
        // the end finishes the activity.
        activity.onBackPressed()
        assertEquals(View.INVISIBLE, activity.searchBar.visibility)
        assertEquals("", activity.searchText.text.toString())
        assertFalse(activity.isFinishing)

        activity.changeAds(true)
        assertEquals(View.VISIBLE, activity.adContainer.visibility)
        activity.changeAds(false)
        assertEquals(View.GONE, activity.adContainer.visibility)
        activity.message("Hello")
        // The toast is checked only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Hello", ShadowToast.getTextOfLatestToast())

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
