/*
 * Checks the remove-ads purchase through MainActivity's presenter. While the product is unowned, a
 * purchase shows an error and the ads stay. Once it is owned, a purchase turns the "ads"
 * preference off and hides the ad container. Destroying the activity closes one billing processor.
 */
package toilet.samruston.com.toilet

import android.preference.PreferenceManager
import android.view.View
import com.anjlab.android.iab.v3.BillingProcessor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import toilet.samruston.com.toilet.TestSupport.waitFor
import toilet.samruston.com.toilet.utils.AdBuddy

/** The remove-ads purchase through the presenter and the billing stand-in (job 8). */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    /**
     * Marks the product unowned again after each test, so later tests start unpaid.
     */
    @After
    fun unpaid() = BillingProcessor.setOwnedForTest("remove_ads", false)

    @Test
    fun unpaidShowsTheErrorAndPaidSwitchesAdsOff() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.changeAds(true)
        activity.presenter!!.purchase(activity)
        // The unowned purchase ends in the error toast, and ads remain allowed and visible.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "An error occurred :(" })
        assertTrue(AdBuddy.canShowAds(activity))
        assertEquals(View.VISIBLE, activity.adContainer.visibility)

        BillingProcessor.setOwnedForTest("remove_ads", true)
        activity.presenter!!.purchase(activity)
        // The preference and the container are checked right after purchase with no wait, so the
        // owned case completes synchronously.
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ads", true))
        assertEquals(View.GONE, activity.adContainer.visibility)

        val open = BillingProcessor.openProcessors()
        controller.pause().stop().destroy()
        // Destroying the activity must release the processor it opened, which lowers the open
        // count by one.
        assertEquals(open - 1, BillingProcessor.openProcessors())
    }
}
