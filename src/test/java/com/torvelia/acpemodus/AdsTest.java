/*
 * Checks the ad rules against the test server. The ad settings are fetched and kept in
 * preferences, a blocked config replaces the SDK banner with its own image, interstitials keep a
 * minimum gap, and an active subscription turns ads off. Each test sets the config through
 * saveAds, drives AdsManager, and reads the outcome from the banner listener, the started intents
 * and the logged analytics hits. Every test starts from a fresh AdsManager, so the order in which
 * tests run does not matter.
 */
package com.torvelia.acpemodus;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.collector.gottimod.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.torvelia.acpemodus.action.BillingCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lib.common.core.util.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppHarness {
    /**
     * Holds the results the banner listener reports, in the order they arrive. Tests read them by
     * index, one per banner() call.
     */
    final List<Boolean> loads = new ArrayList<>();

    private AdsManager ads() {
        return AdsManager.getInstance(app);
    }

    private LinearLayout banner() {
        LinearLayout layout = new LinearLayout(app);
        // The result can come at once, as in the first blocked case, or only after network work.
        // That is why some tests read loads directly and others wait on it.
        ads().showBanner(layout, AdSize.MEDIUM_RECTANGLE, loads::add);
        return layout;
    }

    /** Billing that answers subscribed: only this test's own call sets it. */
    private void subscribe() {
        app.billingProcessor = new BillingProcessor(app, "no-key", null) {
            @Override
            public boolean isInitialized() {
                return true;
            }

            @Override
            public boolean isSubscribed(String productId) {
                // Only the product id month_sub reports subscribed, and that is the id the tests
                // put in list_sub.
                return productId.equals("month_sub");
            }
        };
    }

    @Test
    public void settingsAreFetchedAndStoredAndTheBannerComesFromTheAdSdk() {
        ads().initAds();
        // initAds fetches the settings in the background. The test waits until the dataAds
        // preference exists, which shows they were stored.
        waitFor("the settings", () -> Prefs.contains("dataAds", app));
        assertEquals("banner-unit-placeholder", ads().getBannerId());
        // 60000 ms is one minute between interstitials, taken from the fetched settings.
        assertEquals(60000, ads().getShowIntervalMillis());

        LinearLayout layout = banner();
        waitFor("the banner", () -> !loads.isEmpty());
        // With blocking off, the banner is the SDK's AdView, placed as the layout's first child.
        assertEquals(true, loads.get(0));
        assertTrue(layout.getChildAt(0) instanceof AdView);
    }

    @Test
    public void aBlockedConfigShowsItsOwnImageBannerThatOpensItsLinkElseTheStorePage() throws Exception {
        saveAds("{\"ads_block\":{\"is_block\":true,\"image_banner\":\"\",\"link\":\"http://mods.example/ad\"}}");
        banner();
        // This result arrives at once, without waiting: no banner loaded for this config.
        assertEquals(false, loads.get(0));

        saveAds("{\"ads_block\":{\"is_block\":true,\"image_banner\":\"http://settings.example/files/banner.png\","
                + "\"link\":\"http://mods.example/ad\",\"package\":\"com.example.sponsor\"}}");
        LinearLayout layout = banner();
        // With an image URL the image is loaded over the network, so the test waits for the second
        // result.
        waitFor("the image banner", () -> loads.size() == 2);
        assertEquals(true, loads.get(1));
        ImageView image = layout.findViewById(R.id.imgBanner);
        image.performClick();
        // A click starts an activity whose data URI is the configured link.
        assertEquals("http://mods.example/ad", shadowOf(app).getNextStartedActivity().getData().toString());

        saveAds("{\"ads_block\":{\"is_block\":true,\"link\":\"\",\"package\":\"com.example.sponsor\"}}");
        image.performClick();
        // The same image now opens a different target, so the handler reads the config at click
        // time. Here that target is the market details page built from the package.
        assertEquals("market://details?id=com.example.sponsor", shadowOf(app).getNextStartedActivity().getData().toString());

        // A link that no installed app opens is dropped.
        saveAds("{\"ads_block\":{\"is_block\":true,\"link\":\"sponsor://promo\"}}");
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves. This click therefore passes only if that exception is handled.
        shadowOf(app).checkActivities(true);
        image.performClick();
    }

    @Test
    public void interstitialsWaitTheConfiguredMinutesBetweenShows() throws Exception {
        // time_show counts minutes, so 2 gives a 120000 ms gap. The timestamps below test it from
        // both sides.
        saveAds("{\"time_show\":2}");
        assertTrue(ads().canShowAds());
        // saveShowTime stores the current time, so the gap starts again from zero.
        ads().saveShowTime();
        assertFalse(ads().canShowAds());
        long now = Calendar.getInstance().getTimeInMillis();
        // 119 s ago is one second short of 120 s, so ads are still refused. 121 s ago, on the next
        // line, is past the gap.
        Prefs.put("timeShowAds", now - 119000, app);
        assertFalse(ads().canShowAds());
        Prefs.put("timeShowAds", now - 121000, app);
        assertTrue(ads().canShowAds());

        saveAds("{\"time_show\":2,\"ads_block\":{\"is_block\":true,\"image_full\":\"http://settings.example/files/full.png\","
                + "\"link\":\"http://mods.example/ad\"}}");
        // The stored time is 121 s ago, so an interstitial may show. With blocking on, it is the
        // app's own full-screen activity.
        ads().showInterstitialIfReady();
        assertEquals(AdsFullActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The first show stored a new time, so a second call right away starts nothing.
        ads().showInterstitialIfReady();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theFullScreenAdShowsItsPictureOpensItsLinkAndCloses() throws Exception {
        saveAds("{\"ads_block\":{\"is_block\":true,\"image_full\":\"http://settings.example/files/full.png\","
                + "\"link\":\"http://mods.example/ad\"}}");
        AdsFullActivity full = launch(AdsFullActivity.class, null);
        ImageView image = full.findViewById(R.id.imgBanner);
        // The picture loads from the image_full URL, so the test waits for it before clicking.
        waitFor("the picture", () -> image.getDrawable() != null);
        image.performClick();
        assertEquals("http://mods.example/ad", shadowOf(full).getNextStartedActivity().getData().toString());
        // Opening the link also finishes the screen.
        assertTrue(full.isFinishing());

        full = launch(AdsFullActivity.class, null);
        // The close button finishes the screen too.
        full.findViewById(R.id.btnClose).performClick();
        assertTrue(full.isFinishing());

        saveAds("{\"ads_block\":{\"is_block\":true,\"link\":\"sponsor://promo\"}}");
        shadowOf(app).checkActivities(true);
        full = launch(AdsFullActivity.class, null);
        full.findViewById(R.id.imgBanner).performClick();
        // Even when the link cannot be opened, the click must not throw and the screen still
        // finishes.
        assertTrue(full.isFinishing());
    }

    @Test
    public void anInterstitialNotYetLoadedIsRequestedAndTheNextOneAfterItCloses() throws Exception {
        saveAds("{\"full\":\"full-unit\"}");
        // The full unit id makes createFullAd prepare an interstitial. The first show finds it not
        // yet loaded and requests it, which logs one Loaded hit.
        ads().createFullAd();
        ads().showInterstitialIfReady();
        idle();
        assertEquals(1, hits("&ea=AdsFull", "Loaded"));
        // The second show opens the loaded ad. After it closes, the next one is requested, which
        // brings Loaded to two.
        ads().showInterstitialIfReady();
        idle();
        assertEquals(1, hits("&ea=AdsFull", "Opened"));
        assertEquals(2, hits("&ea=AdsFull", "Loaded"));
    }

    @Test
    public void aSubscriberGetsNoAdsAndTheSubscriptionFollowsIapListSubAndBilling() throws Exception {
        String iapOn = "{\"iap\":true,\"list_sub\":[{\"id\":\"month_sub\",\"disable\":false}]}";
        saveAds(iapOn);
        // A subscription counts only with iap on, the list_sub entry enabled, and billing
        // reporting it subscribed. Each saveAds below breaks one of these conditions.
        assertFalse(app.hasActiveSubscription());
        subscribe();
        assertTrue(app.hasActiveSubscription());
        saveAds("{\"iap\":false,\"list_sub\":[{\"id\":\"month_sub\",\"disable\":false}]}");
        assertFalse(app.hasActiveSubscription());
        saveAds("{\"iap\":true,\"list_sub\":[{\"id\":\"month_sub\",\"disable\":true}]}");
        assertFalse(app.hasActiveSubscription());

        saveAds(iapOn);
        // While subscribed, the banner adds no view and never calls its listener.
        LinearLayout layout = banner();
        idle();
        assertEquals(0, layout.getChildCount());
        assertTrue(loads.isEmpty());
    }

    @Test
    public void startingASubscriptionFailsWhenBillingIsUnavailable() {
        List<String> results = new ArrayList<>();
        // The activity is only built, not created; the test uses it only as the host passed to
        // startSubscription.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        app.startSubscription(controller.get(), new BillingCallback() {
            @Override
            public void onPurchased() {
                results.add("purchased");
            }

            @Override
            public void onFailed() {
                results.add("failed");
            }
        });
        // The list is read right after the call with no idling, so onFailed must fire exactly
        // once, before startSubscription returns.
        assertEquals(java.util.Collections.singletonList("failed"), results);
    }
}
