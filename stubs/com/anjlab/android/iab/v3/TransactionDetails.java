/*
 * Stand-in for the billing library: no store is reached. It answers unpaid, so a purchase ends in
 * the billing-error callback; only a test may make a product owned (setOwnedForTest).
 */
package com.anjlab.android.iab.v3;

public final class TransactionDetails {
    public final String productId;

    public TransactionDetails(String productId) {
        this.productId = productId;
    }
}
