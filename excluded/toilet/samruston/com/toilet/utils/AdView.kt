/*
 * Declares AdView as a subclass of q_2 that only forwards the context and context-plus-attributes
 * constructors, so it can be created in code or inflated from a layout.
 */
package toilet.samruston.com.toilet.utils

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.q_2

class AdView : q_2 {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
