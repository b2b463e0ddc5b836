/*
 * Checks the server calls made through API and SuperManager against the server that TestSupport
 * runs, and the offline path that reads the local SQLite table when ConnectivityManager reports no
 * active network. Answers are read back with serverToilets. The filters are the freeToilets and
 * disabledOnly keys in the default shared preferences. await turns a call that takes a callback
 * into a returned value. fill replaces the rows of the offline toilets table before an offline
 * query.
 */
package toilet.samruston.com.toilet

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import toilet.samruston.com.toilet.TestSupport.await
import toilet.samruston.com.toilet.TestSupport.serve
import toilet.samruston.com.toilet.TestSupport.serverToilets
import toilet.samruston.com.toilet.TestSupport.toilet
import toilet.samruston.com.toilet.database.DatabaseHelper
import toilet.samruston.com.toilet.utils.API
import toilet.samruston.com.toilet.utils.RatingManager

/** The server calls (jobs 3 and 9) through the app's API and the older SuperManager. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    @Test
    fun submittedToiletComesBackNearItOnly() {
        serve()
        // await supplies its callback as it. The three booleans are fee, key and disabled, and
        // they come back as 1, 0 and 1.
        assertTrue(await<Boolean> { API.submitToilet(app, "New Loo", "1 High St", 51.5, -0.12, true, false, true, it) })
        // (51.51, -0.11) is close to the submitted point. At (48.85, 2.35), far away, the server
        // returns nothing.
        val near = serverToilets(51.51, -0.11)
        assertEquals(listOf("New Loo"), near.map { it.name })
        assertEquals("1 High St", near[0].address)
        assertEquals(listOf(1, 0, 1), listOf(near[0].fee, near[0].key, near[0].disabled))
        assertTrue(serverToilets(48.85, 2.35).isEmpty())
        // The older helper reaches the same server through the same setting.
        assertEquals(listOf("New Loo"), SuperManager.getToiletsNearLocation(app, 51.5, -0.12).map { it.name })
    }

    @Test
    fun filtersAndClosedReportChangeTheAnswer() {
        // A fee or disabled value of -1 marks the value as unknown. The assertions below show that
        // unknown rows pass both filters.
        serve(toilet("Paid", 51.5, -0.12, fee = 1, disabled = 1), toilet("Free", 51.501, -0.12, fee = 0, disabled = 0),
                toilet("Unknown", 51.502, -0.12, fee = -1, disabled = -1))
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        prefs.edit().putBoolean("freeToilets", true).commit()
        // freeToilets drops only fee 1 and keeps fee 0 and -1. disabledOnly, further down, drops
        // only disabled 0.
        assertEquals(listOf("Free", "Unknown"), serverToilets(51.5, -0.12).map { it.name })
        prefs.edit().putBoolean("freeToilets", false).putBoolean("disabledOnly", true).commit()
        assertEquals(listOf("Paid", "Unknown"), serverToilets(51.5, -0.12).map { it.name })
        prefs.edit().putBoolean("disabledOnly", false).commit()
        // Ids follow the order of serve, so id 1 is "Paid". Once reported closed, it is missing
        // from later answers even with both filters off.
        assertTrue(await<Boolean> { API.closedToilet(app, 1, it) })
        assertEquals(listOf("Free", "Unknown"), serverToilets(51.5, -0.12).map { it.name })
    }

    @Test
    fun ratingIsNewThenAChangeOfTheStoredOne() {
        serve(toilet("One", 51.5, -0.12), toilet("Two", 51.501, -0.12))
        // With nothing saved, the 4 is added as a new rating. After saveRating records 4, the 2
        // replaces it, so toilet 1 averages 2.0. Toilet 2 has no saved rating, so its 5 and 3 both
        // count and average 4.0.
        await<Boolean> { API.rateToilet(app, 1, 4, it) }
        RatingManager.saveRating(app, 1, 4)
        await<Boolean> { API.rateToilet(app, 1, 2, it) }
        await<Boolean> { API.rateToilet(app, 2, 5, it) }
        await<Boolean> { API.rateToilet(app, 2, 3, it) }
        assertEquals(listOf(2.0, 4.0), serverToilets(51.5, -0.12).map { it.rating })
    }

    @Test
    fun offlineAnswersComeFromTheDatabaseWithTheFilters() {
        serve(toilet("Server only", 51.5, -0.12))
        fill(DatabaseHelper.getInstance(app).writableDatabase)
        // A null active network makes the app answer from the table, so "Server only" never
        // appears.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // The rows come back ordered by distance from 51.5: latitudes 51.5, 51.55 and 51.8. "Other
        // city", at 48.85, is left out. freeToilets then drops "Far paid", which has fee 1.
        assertEquals(listOf("Near free", "Mid unknown", "Far paid"), serverToilets(51.5, -0.12).map { it.name })
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("freeToilets", true).commit()
        assertEquals(listOf("Near free", "Mid unknown"), serverToilets(51.5, -0.12).map { it.name })
    }

    @Test
    fun olderOfflinePathReadsItsOwnAssetWithTheFilters() {
        // The fully qualified name picks the DatabaseHelper in the root package, a different class
        // from the imported database.DatabaseHelper.
        fill(toilet.samruston.com.toilet.DatabaseHelper.getInstance(app).writableDatabase)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("disabledOnly", true).commit()
        // disabledOnly drops "Far paid", the only row with disabled 0. "Other city" is still
        // returned, so this path does not limit results by distance.
        assertEquals(listOf("Near free", "Mid unknown", "Other city"), SuperManager.getToiletsNearLocation(app, 51.5, -0.12).map { it.name })
    }

    /** Rows in the offline table: id, name, latitude, longitude, address, fee, key, disabled. */
    private fun fill(db: SQLiteDatabase) {
        // Clears whatever the table already held, so the answers depend only on these four rows.
        db.execSQL("DELETE FROM toilets")
        for (row in listOf(arrayOf<Any>(1, "Far paid", 51.8, -0.12, "", 1, 0, 0), arrayOf<Any>(2, "Near free", 51.5, -0.12, "", 0, 0, 1),
                arrayOf<Any>(3, "Mid unknown", 51.55, -0.12, "", -1, 1, -1), arrayOf<Any>(4, "Other city", 48.85, 2.35, "", 0, 0, 1))) {
            db.execSQL("INSERT INTO toilets VALUES (?, ?, ?, ?, ?, ?, ?, ?)", row)
        }
    }
}
