/*
 * Converts a dp count to pixels using the display density; for example, 16 dp at density 2 gives
 * 32f.
 */
package toilet.samruston.com.toilet.utils

import android.content.Context
import android.util.TypedValue

fun Int.dpToPx(context: Context): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            this.toFloat(), context.resources.displayMetrics)
}
