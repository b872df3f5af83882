/*
 * Sets up process-wide services when the app starts: Universal Image Loader, Google Analytics
 * trackers, OneSignal push and an in-app billing processor. It keeps itself in a static field so
 * other classes can reach the tracking and billing helpers through getInstance. The tracking
 * methods all send through the APP tracker from AnalyticsTrackers, which must be initialised
 * first. startSubscription stores a callback and, after availability checks, subscribes with
 * AdsManager's subscription id. The billing handler then reports success to that callback or sends
 * error events. hasActiveSubscription combines the ads config's "list_sub" entries with the
 * billing library's owned purchases.
 */
package com.torvelia.acpemodus;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.collector.gottimod.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.onesignal.OneSignal;
import com.torvelia.acpemodus.action.BillingCallback;
import lib.common.core.util.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    /**
     * Assigned in onCreate. getInstance returns null if it is called before that.
     */
    private static MyApplication instance;
    BillingProcessor billingProcessor;

    /**
     * Returns a new options object on each call. It is used both as the loader default and by
     * screens that pass options explicitly.
     */
    public static DisplayImageOptions createImageOptions() {
        return new DisplayImageOptions.Builder()
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(500, true, false, false))
                .build();
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    /**
     * Valid only after AnalyticsTrackers.initialize in onCreate has run.
     */
    public synchronized Tracker getTracker() {
        return AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The loader must be initialised before any displayImage call. Denying multiple sizes
        // keeps one cached bitmap size per image URI in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(createImageOptions())
                .denyCacheImageMultipleSizesInMemory()
                .build();
        ImageLoader.getInstance().init(config);

        // Must come before trackEvent below, which reaches the tracker through getTracker.
        AnalyticsTrackers.initialize(this);
        // Default tracker
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        instance = this;

        // The stored flag makes the install event fire only once while the app's preferences
        // persist.
        if (!Prefs.contains("app_install", this)) {
            Prefs.put("app_install", "ok", this);
            trackEvent("install", "install", "install");
        }

        OneSignal.Builder builder = OneSignal.startInit(this);
        // Notifications that arrive while the app is in the foreground are still shown as system
        // notifications.
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        builder.init();

        // The key and app id come from string resources. Only the error and purchase callbacks of
        // the handler do anything.
        billingProcessor = BillingProcessor.newBillingProcessor(this, getString(R.string.apikey), getString(R.string.id_app), new BillingProcessor.IBillingHandler() {
            @Override
            public void onPurchaseHistoryRestored() {

            }

            @Override
            public void onBillingInitialized() {

            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // A null throwable yields an empty suffix instead of failing while the label is
                // built.
                String errorString = error != null ? error.getMessage() : "";

                // Error codes reported by the billing library
                switch (errorCode) {
                    // Each known code sends one "Billing" event. Codes not listed send nothing.
                    case Constants.BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE:
                        MyApplication.getInstance().trackEvent("Billing", "BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE", "BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE");
                        break;
                    case Constants.BILLING_ERROR_CONSUME_FAILED:
                        MyApplication.getInstance().trackEvent("Billing", "BILLING_ERROR_CONSUME_FAILED", "Error in consumePurchase " + errorString);
                        break;
                    case Constants.BILLING_ERROR_SKUDETAILS_FAILED:
                        MyApplication.getInstance().trackEvent("Billing", "BILLING_ERROR_SKUDETAILS_FAILED", "Failed to call getSkuDetails " + errorString);
                        break;
                    case Constants.BILLING_ERROR_BIND_PLAY_STORE_FAILED:
                        MyApplication.getInstance().trackEvent("Billing", "BILLING_ERROR_BIND_PLAY_STORE_FAILED", "error in bindPlayServices " + errorString);
                        break;
                    case Constants.BILLING_ERROR_FAILED_LOAD_PURCHASES:
                        MyApplication.getInstance().trackEvent("Billing", "BILLING_ERROR_FAILED_LOAD_PURCHASES", "Error in loadPurchasesByType " + errorString);
                        break;
                    case Constants.BILLING_ERROR_INVALID_SIGNATURE:
                        MyApplication.getInstance().trackEvent("Billing", "BILLING_ERROR_INVALID_SIGNATURE", "Public key signature doesn't match! " + errorString);
                        break;
                    case Constants.BILLING_ERROR_LOST_CONTEXT:
                        MyApplication.getInstance().trackEvent("Billing", "BILLING_ERROR_LOST_CONTEXT", "BILLING_ERROR_LOST_CONTEXT");
                        break;
                    case Constants.BILLING_ERROR_INVALID_MERCHANT_ID:
                        MyApplication.getInstance().trackEvent("Billing", "BILLING_ERROR_INVALID_MERCHANT_ID", "Invalid or tampered merchant id! " + errorString);
                        break;
                    case Constants.BILLING_ERROR_OTHER_ERROR:
                        MyApplication.getInstance().trackEvent("Billing", "BILLING_ERROR_OTHER_ERROR", "Error in purchase " + errorString);
                        break;
                }

            }

            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                MyApplication.getInstance().trackEvent("Billing", "OK", "Success");
                // The listener is the one from the most recent startSubscription call, and stays
                // null until that call.
                if (purchaseListener != null)
                    purchaseListener.onPurchased();

            }
        });
        // Starts the billing connection. Until it completes, isBillingReady returns false.
        billingProcessor.initialize();
    }

    /**
     * Replaced on every startSubscription call and kept afterwards, so a later purchase notifies
     * the latest caller.
     */
    BillingCallback purchaseListener;

    /**
     * The checks run in order: service availability, readiness, one-time purchase support, then
     * subscription update support. Each failure except readiness calls onFailed, so the listener
     * must be non-null. When billing is not ready the method returns with no callback at all, and
     * the caller must try again.
     */
    public void startSubscription(Activity activity, BillingCallback purchaseListener) {
        this.purchaseListener = purchaseListener;

        if (!BillingProcessor.isIabServiceAvailable(this)) {
            purchaseListener.onFailed();
            return;
        }

        if (!isBillingReady()) {
            return;
        }

        if (!billingProcessor.isOneTimePurchaseSupported()) {
            purchaseListener.onFailed();
            return;
        }

        if (!billingProcessor.isSubscriptionUpdateSupported()) {
            purchaseListener.onFailed();
            return;
        }

        String skuId = AdsManager.getInstance(this).getSubscriptionId();

        // Launches the purchase flow. The result arrives later through onProductPurchased or
        // onBillingError in the handler above.
        billingProcessor.subscribe(activity, skuId);
    }

    /**
     * A null exception is ignored. Others are sent as non-fatal, described with the current
     * thread's name.
     */
    public void trackException(Exception e) {
        if (e != null) {
            Tracker tracker = getTracker();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(this, null)
                            .getDescription(Thread.currentThread().getName(), e)
                    ).setFatal(false).build()
            );
        }
    }

    public void trackScreen(String screenName) {
        Tracker tracker = getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Queued hits are dispatched right after the screen view instead of waiting for the
        // periodic dispatch.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    public void trackEvent(String category, String action, String label) {
        Tracker tracker = getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * When not ready, this calls initialize() again and reports false, so a later call may succeed.
     */
    public boolean isBillingReady() {
        if (billingProcessor == null || !billingProcessor.isInitialized()) {
            billingProcessor.initialize();
            return false;
        } else {
            return true;
        }
    }

    /**
     * This returns false when IAP is disabled, billing is not ready, or "list_sub" is missing. A
     * missing value parses as "", which throws JSONException. Entries without a "disable" flag
     * count as disabled. The first enabled id that isSubscribed(id) accepts returns true.
     */
    public boolean hasActiveSubscription() {

        if (!AdsManager.getInstance(this).isIapEnabled())
            return false;

        if (!isBillingReady())
            return false;

        // Owned purchases are refreshed before the loop so isSubscribed sees current data.
        billingProcessor.loadOwnedPurchasesFromGoogle();

        try {
            JSONArray subscriptions = new JSONArray(AdsManager.getInstance(this).getAdsConfig().optString("list_sub", ""));
            for (int i = 0; i < subscriptions.length(); i++) {
                JSONObject productObj = subscriptions.getJSONObject(i);
                String id = productObj.optString("id", "");
                // optBoolean defaults to true, so an entry needs "disable": false to be checked.
                if (productObj.optBoolean("disable", true))
                    continue;

                try {
                    // The lookup always uses getSubscriptionId, not the entry's id. A
                    // non-auto-renewing purchase therefore ends the whole check with false, before
                    // any later entry is tried.
                    TransactionDetails details = billingProcessor.getSubscriptionTransactionDetails(AdsManager.getInstance(getApplicationContext()).getSubscriptionId());
                    if (!details.purchaseInfo.purchaseData.autoRenewing) {
                        return false;
                    }
                } catch (Exception e) {
                    // Missing purchase details fall through to the subscription check below
                }
                // This checks the entry's own id. It is reached when the details lookup above
                // throws or reports auto-renewing.
                if (billingProcessor.isSubscribed(id)) {
                    return true;
                }

            }
            return false;
        } catch (JSONException ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
