/*
 * Main-screen presenter that connects in-app billing to the view. Its BillingProcessorObserver is
 * registered on the given lifecycle at construction, and purchase passes the activity to it. The
 * billing callbacks come back here: a new purchase turns ads off both in stored settings and on
 * the view, and an error shows a message.
 */
package toilet.samruston.com.toilet.mvp

import android.app.Activity
import android.arch.lifecycle.Lifecycle

import toilet.samruston.com.toilet.App
import toilet.samruston.com.toilet.mvp.base.BasePresenter
import toilet.samruston.com.toilet.utils.AdBuddy
import toilet.samruston.com.toilet.utils.BillingProcessorObserver
import toilet.samruston.com.toilet.utils.PurchaseHandler

class MainPresenter(val lifecycle: Lifecycle) : BasePresenter<MainView>(), PurchaseHandler {

    private val billingProcessorObserver = BillingProcessorObserver(App.context, this)

    init {
        lifecycle.addObserver(billingProcessorObserver)
    }

    override fun restored(success: Boolean) {

    }

    override fun newPurchase() {
        AdBuddy.changeAds(App.context, false)
        view?.changeAds(false)
    }

    override fun error() {
        view?.message("An error occurred :(")
    }

    fun purchase(activity: Activity) {
        billingProcessorObserver.purchase(activity)
    }

}
