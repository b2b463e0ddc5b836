/*
 * Runs a one-time donation purchase and a restore check against a billing client built when the
 * object is first used. purchaseDonation stores a new pending holder in deferred, looks up the
 * "donation" in-app product and starts the flow for the first result. It then waits on that holder
 * until onPurchasesUpdated fills or fails it, and acknowledges and consumes the purchase before
 * reporting Success. Overlapping purchase calls all read whichever holder was stored last.
 */
package toilet.samruston.com.toilet.utils

import android.app.Activity

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.a_2
import com.android.billingclient.api.c_2
import com.android.billingclient.api.e_2
import com.android.billingclient.api.f_2

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.m0_2
import kotlinx.coroutines.r_2
import kotlinx.coroutines.t_2

import p0.d_2
import p0.h_2
import p0.i_2

import toilet.samruston.com.toilet.App

/**
 * Deals with all of the In-App Purchase related tasks.
 */
object IAPUpgrader : h_2, d_2 {

    /**
     * Null until the first purchaseDonation call, so earlier purchase callbacks are dropped.
     */
    private var deferred: r_2<Purchase>? = null

    /**
     * The IAP client.
     */
    val client: a_2 = run {
        // The builder registers this object through c(this), so purchase updates arrive in
        // onPurchasesUpdated.
        val client: a_2 = a_2.e(App.context)
            .b()
            .c(this)
            .a()

        client.h(object : d_2 {
            override fun onBillingServiceDisconnected() {}
            override fun onBillingSetupFinished(responseCode: e_2) {}
        })

        client
    }

    /**
     * Acknowledges and then consumes a purchase.
     *
     * @param purchase The purchase to be acknowledged and consumed.
     */
    private suspend fun acknowledge(purchase: Purchase) {
        // When purchase.d() is true, neither the acknowledge nor the consume request is sent.
        if (purchase.d()) return
        p0.a_2.b().b(purchase.b()).a().let { acknowledgeParams ->
            p0.c_2.a(client, acknowledgeParams)
        }
        p0.e_2.b().b(purchase.b()).a().let { consumeParams ->
            p0.c_2.b(client, consumeParams)
        }
    }

    /**
     * Handle a callback that purchases were updated from the Billing library.
     * @suppress
     */
    override fun onPurchasesUpdated(result: e_2, purchases: MutableList<Purchase>?) {
        // getOrNull(0) gives null for a null or empty list, which takes the failure branch even
        // when result.b() is 0.
        purchases?.getOrNull(0).let { purchase ->
            if (result.b() == 0 && purchase != null) {
                // Only the first purchase is passed on, and any others are ignored.
                deferred?.K(purchase)
            } else {
                // The message comes from result.a(), and purchaseDonation's catch turns a
                // BillingException into Failure.
                deferred?.H(BillingException(result.a()))
            }
        }
    }

    /**
     * Purchase an in-app upgrade.
     */
    suspend fun purchaseDonation(activity: Activity): PurchaseResult {
        return try {
            // Replaced before the flow starts, so the callback reports to this call's holder.
            deferred = t_2.b()

            val params = f_2.c()
                .b(listOf("donation"))
                .c("inapp").a()
            // Wait for the SkuDetailsResponse before calling the BillingFlow
            suspendCoroutine<List<SkuDetails>> { continuation ->
                client.g(params, object : i_2 {
                    override fun onSkuDetailsResponse(
                        result: e_2,
                        skuDetailsList: MutableList<SkuDetails>?
                    ) {
                        // A null list resumes as empty, so firstOrNull below yields Failure.
                        continuation.resume(skuDetailsList ?: emptyList())
                    }
                })
            }.let { skuDetails ->
                val skuDetail = skuDetails.firstOrNull() ?: return PurchaseResult.Failure
                val flowParams = c_2.b()
                    .b(skuDetail)
                client.d(activity, flowParams.a())
            }

            // A null holder or result gives Failure through the elvis.
            deferred?.Z()?.let { purchase ->
                acknowledge(purchase)
                PurchaseResult.Success
            } ?: PurchaseResult.Failure
        } catch (e: BillingException) {
            PurchaseResult.Failure
        }
    }

    /**
     * Restore an in-app upgrade.
     */
    suspend fun restore(): Boolean {
        // Checks client.c() once per second with no limit, so restore stays suspended while it
        // returns false.
        while (!client.c()) m0_2.a(1_000L)
        // True only for a non-null, non-empty "inapp" list.
        return client.f("inapp").a()?.isNotEmpty() == true
    }

    /**
     * Empty, so disconnects are not acted on, and restore relies on polling instead.
     */
    override fun onBillingServiceDisconnected() {}

    override fun onBillingSetupFinished(result: e_2) {}
}
