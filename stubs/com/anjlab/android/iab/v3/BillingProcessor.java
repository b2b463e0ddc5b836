/*
 * Stand-in for the billing library: no store is reached. It answers unpaid, so a purchase ends in
 * the billing-error callback; only a test may make a product owned (setOwnedForTest).
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {
    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);
        void onPurchaseHistoryRestored();
        void onBillingError(int errorCode, Throwable error);
        void onBillingInitialized();
    }

    /** The store's answer to a purchase that did not go through. */
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private static final Set<String> owned = new HashSet<>();
    private static int open;
    private final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        open++;
        // Reported once the caller has its processor, as the store's connection does.
        new Handler(Looper.getMainLooper()).post(handler::onBillingInitialized);
    }

    /** Purchases a product: the purchase callback for an owned one, else the billing error. */
    public boolean a(Activity activity, String productId) {
        if (owned.contains(productId)) {
            handler.onProductPurchased(productId, new TransactionDetails(productId));
            return true;
        }
        handler.onBillingError(BILLING_RESPONSE_RESULT_ERROR, null);
        return false;
    }

    /** Whether the product is owned. */
    public boolean a(String productId) {
        return owned.contains(productId);
    }

    /** Loads the owned purchases, which the stand-in always holds. */
    public boolean e() {
        return true;
    }

    /** Releases the processor. */
    public void c() {
        open--;
    }

    public static void setOwnedForTest(String productId, boolean isOwned) {
        if (isOwned) owned.add(productId); else owned.remove(productId);
    }

    /** How many processors are made and not yet released. */
    public static int openProcessors() {
        return open;
    }
}
