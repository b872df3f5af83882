/*
 * Listener with separate calls for a successful and a failed purchase.
 */
package com.torvelia.acpemodus.action;

/**
 * The outcome of a subscription purchase.
 */
public interface BillingCallback {
    void onPurchased();

    void onFailed();
}
