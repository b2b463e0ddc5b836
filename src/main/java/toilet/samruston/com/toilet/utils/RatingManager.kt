/*
 * Keeps one integer rating per id in the default shared preferences, under the key "rated", as a
 * comma-separated list of "id:rating" pairs such as "5:3,7:4". hasRated and getRating parse that
 * string and scan it in order. saveRating calls hasRated first, then either rewrites the matching
 * pair in place or appends a new one, and writes the whole string back. Any exception, including a
 * malformed pair, is printed and leads to false, 0 or no write.
 */
package toilet.samruston.com.toilet.utils

import android.annotation.SuppressLint
import android.content.Context
import android.preference.PreferenceManager

object RatingManager {

    fun hasRated(context: Context, id: Int): Boolean {
        try {
            val s = PreferenceManager.getDefaultSharedPreferences(context).getString("rated", "")
            // An unset preference reads as "", which splits to [""]; dropLastWhile removes that
            // piece, so the loop is skipped and the method returns false.
            val rated = s!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (r in rated) {
                val parts = r.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // For "5:3,7:4" and id 7, the second pair matches.
                if (Integer.valueOf(parts[0]) == id) return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun getRating(context: Context, id: Int): Int {
        try {
            val s = PreferenceManager.getDefaultSharedPreferences(context).getString("rated", "")
            val rated = s!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (r in rated) {
                val parts = r.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val ratedId = Integer.valueOf(parts[0])
                // A pair with no ":" part throws here and the method returns 0, which is also the
                // result for an unrated id.
                val rating = Integer.valueOf(parts[1])
                if (ratedId == id) return rating
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return 0
    }

    @SuppressLint("ApplySharedPref")
    fun saveRating(context: Context, id: Int, rating: Int) {
        try {
            var string = ""
            // This re-reads the preference inside hasRated before reading it again below.
            if (hasRated(context, id)) {
                val s = PreferenceManager.getDefaultSharedPreferences(context).getString("rated", "")
                val rated = s!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (i in rated.indices) {
                    val parts = rated[i].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (Integer.valueOf(parts[0]) == id) {
                        // If an id appears more than once, every matching pair is replaced.
                        rated[i] = id.toString() + ":" + rating
                    }
                }
                for (i in rated.indices) {
                    string += rated[i]
                    if (i != rated.size - 1) string += ","
                }
            } else {
                val saved = PreferenceManager.getDefaultSharedPreferences(context).getString("rated", "")
                // Without this check, an empty list would get a leading comma.
                string = if (saved!!.isEmpty()) {
                    "$id:$rating"
                } else {
                    "$saved,$id:$rating"
                }
            }
            // commit writes synchronously, so a read straight after sees the new list.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("rated", string).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
