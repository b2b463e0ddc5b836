/*
 * Finds a nearby toilet in the background and opens map directions to it. onHandleIntent asks
 * MyLocation for a location, passes its coordinates to API.getToilets, and makes the first toilet
 * returned the destination of a view intent; each step reports by toast.
 */
package toilet.samruston.com.toilet.services

import android.app.IntentService
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.widget.Toast

import toilet.samruston.com.toilet.utils.API
import toilet.samruston.com.toilet.utils.MyLocation
import toilet.samruston.com.toilet.utils.Utils

/**
 * The main service used for finding a local toilet and showing it.
 */
class WidgetService : IntentService {

    /**
     * The system creates the service through this no-argument constructor; the string names its
     * worker thread.
     */
    constructor() : super("Toilet Service")
    constructor(name: String) : super(name)

    override fun onHandleIntent(intent: Intent?) {
        // onHandleIntent runs on a worker thread, so each toast is posted to the main thread.
        Utils.onMainThread {
            Toast.makeText(applicationContext, "Finding toilets...", Toast.LENGTH_SHORT).show()
        }
        MyLocation.getLocationBackground(applicationContext!!, object : MyLocation.OnLocationListener {
            override fun onLocation(location: Location) {
                API.getToilets(applicationContext!!, location.latitude, location.longitude) { toilets ->
                    if (toilets.size > 0) {
                        // Only the first toilet in the list is used; its coordinates fill the
                        // daddr parameter.
                        val intent = Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?daddr=" + toilets[0].latitude + "," + toilets[0].longitude))
                        // Needed because the activity is started from a service, which has no task
                        // of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        Utils.onMainThread {
                            Toast.makeText(applicationContext, "Found " + toilets[0].name, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Utils.onMainThread {
                            Toast.makeText(applicationContext, "Couldn't find a toilet near you", Toast.LENGTH_SHORT).show()
                        }
                    }
                    stopSelf()
                }
            }

            override fun onFail() {
                Utils.onMainThread {
                    Toast.makeText(applicationContext, "Couldn't get location", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

}
