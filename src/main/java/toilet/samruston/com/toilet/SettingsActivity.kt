/*
 * Shows SettingsFragment under an action bar with an up arrow. Leaving the screen, either by the
 * up arrow or by the back button, also calls Utils.restartApp.
 */
package toilet.samruston.com.toilet

import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

import toilet.samruston.com.toilet.utils.Utils
import toilet.samruston.com.toilet.utils.dpToPx

class SettingsActivity : AppCompatActivity() {

    /**
     * Creates the Settings Activity
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Uses the framework fragmentManager, not supportFragmentManager, so SettingsFragment has
        // to be a framework fragment.
        fragmentManager.beginTransaction()
                .replace(R.id.fragment, SettingsFragment())
                .commit()

        // Elevation is set only on Lollipop and later; 2 dp is converted to pixels for this
        // screen's density.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) supportActionBar!!.setElevation(2.dpToPx(this))
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow finishes the screen and restarts the app, the same as back.
            finish()
            Utils.restartApp(this)
            return true
        }
        return false
    }

    override fun onBackPressed() {
        // super finishes the activity, and the restart runs after that.
        super.onBackPressed()
        Utils.restartApp(this)
    }

}
