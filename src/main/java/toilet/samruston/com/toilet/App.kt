package toilet.samruston.com.toilet

import android.app.Application
import android.content.Context

/**
 * The application, which keeps its context for the code that has none of its own.
 */
open class App : Application() {

    companion object {
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = this
    }
}
