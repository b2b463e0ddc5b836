package toilet.samruston.com.toilet.utils

import android.annotation.SuppressLint
import android.app.Application
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup

/**
 * A helper class for managing the ad container.
 */
class AdBuddy(val context: Application, container: ViewGroup) : LifecycleObserver {

    var adContainer: ViewGroup? = null

    init {
        setupAds(context, container)
    }

    fun setupAds(givenContext: Context, adContainer: ViewGroup?) {

        val actualContext = givenContext.applicationContext

        this.adContainer = adContainer

        canShowAds(actualContext)

        // The ad container is always hidden, whatever the preference says
        hideAds(adContainer)

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
    }

    companion object {
        val DEBUGGING = false
        val API_KEY = "YOUR_FACEBOOK_PLACEMENT_ID"

        /**
         * Returns if we can show ads or not: ads must be enabled in the preferences
         * and [Utils.getFacebook] must be false.
         */
        fun canShowAds(context: Context): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ads", true)
                    && !Utils.getFacebook(context)
        }

        /**
         * Stores the given boolean for ads.
         */
        @SuppressLint("ApplySharedPref")
        fun changeAds(context: Context, showAds: Boolean) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean("ads", showAds)
                    .commit()
        }

        fun hideAds(adContainer: ViewGroup?) {
            adContainer?.visibility = View.GONE
        }

        fun showAds(adContainer: ViewGroup?) {
            adContainer?.visibility = View.VISIBLE
        }
    }
}
