/*
 * Reads toilet rows from an SQLite database bundled as an asset, through one shared helper from
 * getInstance. getToiletsNearLocation builds a filtered bounding-box query from the user's
 * preferences, and cursorToToilet turns each result row into a Toilet.
 */
package toilet.samruston.com.toilet.database

import android.content.Context
import android.database.Cursor

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper

import toilet.samruston.com.toilet.R
import toilet.samruston.com.toilet.model.Toilet
import toilet.samruston.com.toilet.utils.Utils

class DatabaseHelper(context: Context) : SQLiteAssetHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    companion object {
        private const val DATABASE_NAME = "flush.db"
        private const val DATABASE_VERSION = 1
        private var instance: DatabaseHelper? = null

        /**
         * Creates the helper lazily and keeps only the application context, so the cached instance
         * does not hold the caller's activity.
         */
        fun getInstance(context: Context): DatabaseHelper {
            if (instance == null) {
                instance = DatabaseHelper(context.applicationContext)
            }
            return instance!!
        }
    }

    fun getToiletsNearLocation(context: Context, lat: Double, lng: Double, limit: Int): ArrayList<Toilet> {
        val db = readableDatabase
        val freeToilets = Utils.freeToilets(context)
        val disabledOnly = Utils.disabledOnly(context)

        // The preference filters accept -1 as well as 1 for disabled and as well as 0 for fee;
        // each branch ends in WHERE or AND so the box clause can follow.
        var where = when {
            freeToilets && disabledOnly -> "WHERE (disabled = -1 OR disabled = 1) AND (fee = 0 OR fee = -1) AND "
            freeToilets && !disabledOnly -> "WHERE (fee = 0 OR fee = -1) AND "
            !freeToilets && disabledOnly -> "WHERE (disabled = -1 OR disabled = 1) AND "
            else -> "WHERE "
        }

        where += "`latitude` > ${(lat - 0.4)} AND `latitude` < ${(lat + 0.4)} AND " +
                "`longitude` > ${(lng - 0.4)} AND `longitude` < ${(lng + 0.4)}"
        // The box spans 0.4 degrees each way (lat 51.5 gives 51.1 to 51.9), and rows are sorted by
        // the sum of the absolute degree differences.
        val sort = "ABS(`latitude` - $lat) + ABS(`longitude` - $lng) ASC"

        // LIMIT 0,limit takes the first limit rows, starting at offset 0.
        val cursor: Cursor = db.rawQuery("SELECT * FROM `toilets` $where ORDER BY $sort LIMIT 0,$limit", null)
        val toilets = ArrayList<Toilet>()
        while (cursor.moveToNext()) { toilets.add(cursorToToilet(context, cursor)) }

        cursor.close()
        return toilets
    }

    /**
     * Reads columns by position, so it depends on the column order of the toilets table; an empty
     * name becomes the localized toilet string.
     */
    fun cursorToToilet(context: Context, cursor: Cursor): Toilet {
        val toilet = Toilet()
        toilet.id = cursor.getInt(0)
        toilet.name = cursor.getString(1)
        if (toilet.name == "") { toilet.name = context.getString(R.string.toilet) }
        toilet.latitude = cursor.getDouble(2)
        toilet.longitude = cursor.getDouble(3)
        toilet.address = cursor.getString(4)
        toilet.fee = cursor.getInt(5)
        toilet.key = cursor.getInt(6)
        toilet.disabled = cursor.getInt(7)
        toilet.rating = 0.0
        return toilet
    }
}
