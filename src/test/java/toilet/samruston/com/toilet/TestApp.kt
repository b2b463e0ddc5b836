package toilet.samruston.com.toilet

import android.arch.lifecycle.ViewModelProvider

/**
 * The application Robolectric runs the tests with. Each test gets a new application, so the
 * view-model factory that the lifecycle library keeps for the first one is forgotten.
 */
class TestApp : App() {
    override fun onCreate() {
        super.onCreate()
        val factory = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        factory.isAccessible = true
        factory.set(null, null)
    }
}
