package toilet.samruston.com.toilet

import android.os.Bundle
import android.preference.PreferenceFragment

/**
 * Shows the settings that the app reads.
 */
class SettingsFragment : PreferenceFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences)
    }
}
