package toilet.samruston.com.toilet

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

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
    }
}
