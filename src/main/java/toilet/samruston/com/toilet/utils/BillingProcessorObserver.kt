/*
 * Connects a BillingProcessor to a PurchaseHandler for the single product remove_ads. Callbacks
 * from the processor reach the handler as newPurchase, restored or error calls, and the class also
 * observes a Lifecycle so it can act on ON_DESTROY. The processor is built with the application
 * context and this object as its handler.
 */
package toilet.samruston.com.toilet.utils

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails

class BillingProcessorObserver(context: Context, val purchaseHandler: PurchaseHandler):
        LifecycleObserver,
        BillingProcessor.IBillingHandler {

    private val PRODUCT_ID = "remove_ads"
    private val billingProcessor = BillingProcessor(context.applicationContext,
            "YOUR_LICENSE_KEY",
            this)

    /**
     * This runs only if the observer has been added to a Lifecycle; otherwise onDestroy must be
     * called by hand.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        billingProcessor.c()
    }

    fun purchase(activity: Activity) {
        billingProcessor.a(activity, PRODUCT_ID)
        println("REMOVE_ADS")
    }

    fun isPurchased(): Boolean {
        return billingProcessor.a(PRODUCT_ID)
    }

    fun loadOwnedPurchasesFromGoogle(): Boolean {
        return billingProcessor.e()
    }

    /**
     * productId and details are ignored, so any completed purchase reports newPurchase.
     */
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        this.purchaseHandler.newPurchase()
    }

    override fun onPurchaseHistoryRestored() {
        this.purchaseHandler.restored(isPurchased())
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        this.purchaseHandler.error()
    }

    override fun onBillingInitialized() {
        // The owned state is reported only when loadOwnedPurchasesFromGoogle returns true; on
        // false the handler gets no call here.
        if (loadOwnedPurchasesFromGoogle()) {
            this.purchaseHandler.restored(isPurchased())
        }
    }
}
