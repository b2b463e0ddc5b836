/*
 * Runs as a JUnit test but asserts nothing. It resets the server and loads the toilets from the
 * file, if one is given, then places the device. After that it shows the map tab and then the Near
 * tab, waiting on each for content. For each tab show prints a line and saves a PNG of the window.
 */
package toilet.samruston.com.toilet

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ListView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start: Robolectric is the host, so this does the launcher's part and no more. It brings up
 * the toilet server stand-in with the toilets of -Dstart.toilets, puts the device at -Dstart.at
 * ("latitude,longitude"), launches MainActivity, prints what the screen shows and saves pictures
 * of both tabs under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
class Start {

    @Test
    fun start() {
        val file = System.getProperty("start.toilets")
        TestSupport.server.reset()
        // Without the property, the server stays empty after the reset.
        if (file != null) TestSupport.server.load(File(file).readText())
        // The default is "51.5,-0.12". Each part is trimmed and parsed. Parts after the second are
        // ignored. With fewer than two parts the destructuring throws, and text that is not a
        // number throws NumberFormatException.
        val (latitude, longitude) = System.getProperty("start.at", "51.5,-0.12").split(",").map { it.trim().toDouble() }
        TestSupport.deviceAt(latitude, longitude)

        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val map = activity.supportFragmentManager.fragments.filterIsInstance<MapFragment>().first()
        // The result of waitFor is ignored, so with no toilets the map is still captured once the
        // timeout passes.
        TestSupport.waitFor { map.mMap?.markers?.isNotEmpty() == true }
        show(activity, "map")
        for (marker in map.mMap!!.markers) {
            println("  marker: ${marker.title} at ${marker.position.latitude},${marker.position.longitude}")
        }

        activity.bottomNavigationView.selectedItemId = R.id.near_me
        val list = activity.findViewById<ListView>(R.id.list)
        TestSupport.waitFor { list.adapter.count > 0 }
        show(activity, "near")
        for (i in 0 until list.adapter.count) {
            val row = list.adapter.getView(i, null, list)
            // The placeholder row has none of these ids, so texts is empty and the row itself is
            // printed as the TextView it is.
            val texts = listOf(R.id.markerIcon, R.id.title, R.id.subtitle).mapNotNull { row.findViewById<TextView>(it)?.text }
            println("  row: " + (if (texts.isEmpty()) (row as TextView).text else texts.joinToString("  ")))
        }
    }

    private fun show(activity: MainActivity, tab: String) {
        // The visible tab is read from the map frame's visibility.
        val visible = if (activity.frameLayoutMap.visibility == View.VISIBLE) "Map" else "Near me"
        println("screen: ${activity.title} - $visible tab shown")
        val root = activity.window.decorView
        // The size comes from the laid-out decor view, which the Config qualifiers set. Native
        // graphics mode lets draw put real pixels into the bitmap.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        val out = File("target/start-$tab.png")
        // PNG is lossless, so the quality argument of 100 has no effect.
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: ${out.path}")
    }
}
