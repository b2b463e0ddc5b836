/*
 * Places the home-screen widget through Robolectric's AppWidgetManager shadow and plays taps on
 * it. A tap sends an intent to WidgetService, which tap runs at once. The service finds the device
 * location, asks the test server for toilets and answers with a toast and, when one is found, a
 * navigation activity. Tests set the server's toilets with serve and the device position with
 * deviceAt before tapping.
 */
package toilet.samruston.com.toilet

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.RemoteViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import toilet.samruston.com.toilet.TestSupport.deviceAt
import toilet.samruston.com.toilet.TestSupport.serve
import toilet.samruston.com.toilet.TestSupport.toilet
import toilet.samruston.com.toilet.TestSupport.waitFor
import toilet.samruston.com.toilet.services.WidgetService
import toilet.samruston.com.toilet.utils.WidgetManager
import toilet.samruston.com.toilet.widgets.Widget

/** The home-screen widget and its service (job 7). */
@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    /** Taps the widget and hands the service intent it sends to the service. */
    private fun tap(widgetId: Int): Intent {
        // The inflated view runs the click the app bound to its root; without that binding no
        // service is started and the checks below fail.
        widgets.getViewFor(widgetId).findViewById<android.view.View>(R.id.root).performClick()
        val intent = shadowOf(app).nextStartedService
        assertEquals(WidgetService::class.java.name, intent.component!!.className)
        // handleIntent runs the service's work on the test thread, while network answers still
        // need waitFor.
        Robolectric.buildIntentService(WidgetService::class.java, intent).create().handleIntent()
        return intent
    }

    @Test
    fun aTapNavigatesToTheNearestToilet() {
        // Near is about 100 m north of the device and Far about 1.1 km, so the service must pick
        // Near.
        serve(toilet("Far", 51.51, -0.12), toilet("Near", 51.5009, -0.12))
        deviceAt(51.5, -0.12)
        tap(widgets.createWidget(Widget::class.java, R.layout.widget))
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Found Near" })
        val navigation = shadowOf(app).nextStartedActivity
        assertEquals("http://maps.google.com/maps?daddr=51.5009,-0.12", navigation.dataString)
        // The activity is started from a service rather than an activity, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(navigation.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun noToiletOrNoLocationIsToldWhy() {
        serve(toilet("Paris", 48.85, 2.35))
        val widget = widgets.createWidget(Widget::class.java, R.layout.widget)
        // No location has been simulated yet, so this tap cannot get a fix.
        tap(widget)
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Couldn't get location" })
        deviceAt(51.5, -0.12)
        tap(widget)
        // The only toilet lies far from the device's point, so nothing is found and no navigation
        // starts.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Couldn't find a toilet near you" })
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun updateAllWidgetsRefreshesEveryPlacedWidget() {
        // Views are recreated on each update, so a later update with a plain layout drops any
        // click bound before.
        widgets.setAlwaysRecreateViewsDuringUpdate(true)
        val ids = widgets.createWidgets(Widget::class.java, R.layout.widget, 2)
        // These layouts bind no click, so the taps below pass only if updateAllWidgets binds the
        // root's click again on every placed widget.
        for (id in ids) AppWidgetManager.getInstance(app).updateAppWidget(id, RemoteViews(app.packageName, R.layout.widget))
        WidgetManager.updateAllWidgets(app)
        for (id in ids) tap(id)
    }
}
