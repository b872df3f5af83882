// Stand-in for the ads SDK (not served by any registry): ads are a service that is not rebuilt.
package com.google.android.gms.ads;

/**
 * Ad events, each empty until overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
