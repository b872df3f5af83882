/*
 * Keeps the app's ad setup and shows banner, interstitial and rewarded ads, either from the ad
 * network or, when the stored config's ads_block.is_block is true, as house ads built from the
 * image and link in that block. All settings come from one JSON object that saveAdsData stores
 * under "dataAds" and that getAdsConfig parses again on every call, so a new config takes effect
 * on the next getter call. Show timing is shared through the "timeShowAds" preference:
 * saveShowTime writes it when an ad closes or a house full ad opens, and canShowAds compares it
 * with the "time_show" interval. A user with an active subscription gets no ads from the create,
 * request, init and show paths that check it.
 */
package com.torvelia.acpemodus;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import lib.common.core.task.RequestCallback;
import lib.common.core.util.Prefs;

import com.collector.gottimod.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import com.torvelia.acpemodus.action.AdCallback;
import com.torvelia.acpemodus.network.ApiRequest;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsManager {

    public static AdsManager instance;

    /**
     * Lazily creates one shared instance from the first context passed in; contexts given on later
     * calls are ignored.
     */
    public static AdsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdsManager(context);
        }
        return instance;
    }

    Context context;
    /**
     * Null until createFullAd gets past its subscription, unit id and block checks; each
     * createFullAd call replaces it with a new, unloaded ad.
     */
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedAd;
    /**
     * Caller's listener from the latest showRewardedAd call; the SDK listener set in
     * createRewardedAd forwards reward, start, completion and close events to it when it is
     * non-null.
     */
    private RewardedVideoAdListener rewardedListener;

    public AdsManager(Context context) {
        this.context = context;
    }

    public void logEvent(String action, String label) {
        // Events are dropped when the config's "debug" flag is set or house ads are active, and
        // otherwise go to the app tracker under category "Ads".
        if (isDebug()) return;
        if (isAdsBlocked()) return;
        MyApplication.getInstance().trackEvent("Ads", action, label);
    }

    public String getAdPackage() {
        JSONObject adsData = getAdsConfig();
        String pack = "";
        try {
            // getJSONObject throws when "ads_block" is missing, so the empty default is returned
            // in that case.
            JSONObject ads = adsData.getJSONObject("ads_block");
            pack = ads.optString("package", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pack;
    }

    public boolean canShowAds() {
        // With no stored show time, ads may show at once.
        if (!Prefs.contains("timeShowAds", context))
            return true;

        long current = Calendar.getInstance().getTimeInMillis();
        long lastTimeShowed = Prefs.getLong("timeShowAds", context, current);
        // Strictly greater, so an ad can show only after the full interval. Example: time_show 2
        // gives 120000 ms; a show 100000 ms ago gives false, one 130000 ms ago gives true.
        return current - lastTimeShowed > getShowIntervalMillis();
    }

    public AdRequest buildAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID").build();
    }

    public String getAppId() {
        JSONObject adsData = getAdsConfig();
        return adsData.optString("app_id", "YOUR_ADMOB_APP_ID");
    }

    public JSONObject getAdsConfig() {
        // Starts empty so that, when the stored text does not parse, every optX getter falls back
        // to its own default.
        JSONObject adsData = new JSONObject();
        try {
            adsData = new JSONObject(Prefs.getString("dataAds", context, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adsData;
    }

    public String getBannerId() {
        JSONObject adsData = getAdsConfig();
        return adsData.optString("banner", "YOUR_BANNER_AD_UNIT_ID");
    }

    public String getFullId() {
        JSONObject adsData = getAdsConfig();
        return adsData.optString("full", "YOUR_INTERSTITIAL_AD_UNIT_ID");
    }

    public String getVideoId() {
        JSONObject adsData = getAdsConfig();
        return adsData.optString("video", "YOUR_REWARDED_AD_UNIT_ID");
    }

    public String getBannerImage() {
        JSONObject adsData = getAdsConfig();

        try {
            JSONObject ads = adsData.getJSONObject("ads_block");
            return ads.optString("image_banner", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public String getFullImage() {
        JSONObject adsData = getAdsConfig();

        try {
            JSONObject ads = adsData.getJSONObject("ads_block");
            return ads.optString("image_full", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public String getAdLink() {
        JSONObject adsData = getAdsConfig();

        try {
            JSONObject ads = adsData.getJSONObject("ads_block");
            return ads.optString("link", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public String getSubscriptionId() {
        String defaultSub = "month_5dola";

        JSONObject adsData = getAdsConfig();

        try {
            // list_sub is read as a string holding a JSON array, not as a nested array.
            JSONArray subs = new JSONArray(adsData.optString("list_sub", ""));
            JSONObject sub;
            boolean isDisable;
            for (int i = 0; i < subs.length(); i++) {
                sub = subs.getJSONObject(i);
                // An entry with no "disable" key counts as disabled; only an explicit false
                // selects it.
                isDisable = sub.optBoolean("disable", true);
                if (!isDisable) {
                    // Returns the first enabled entry's id, or "" if it has none. Example:
                    // [{"id":"a"},{"id":"b","disable":false}] gives "b"; an empty array or a parse
                    // failure gives defaultSub.
                    return sub.optString("id", "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return defaultSub;
    }

    public int getShowIntervalMillis() {
        JSONObject adsData = getAdsConfig();
        // "time_show" is in minutes: the default 1 gives 60000 ms, 5 gives 300000 ms.
        return adsData.optInt("time_show", 1) * 1000 * 60;
    }

    public String getCodeLink() {
        JSONObject adsData = getAdsConfig();
        String code = "";
        try {
            JSONObject getCodeObj = adsData.getJSONObject("get_code");
            code = getCodeObj.optString("link", "");
        } catch (Exception e) {
        }
        return code;
    }

    public void initAds() {
        if (MyApplication.getInstance().hasActiveSubscription()) return;

        // Task code 2 is run first, and the network SDK is started and both ads are created only
        // on success; on error nothing is created.
        new ApiRequest(new RequestCallback() {
            @Override
            public void onSuccess(int taskCode, Object callbackObject, String imsg) {
                super.onSuccess(taskCode, callbackObject, imsg);

                // Read after the request succeeds, so it uses whatever config is stored at that
                // moment.
                String appId = AdsManager.this.getAppId();
                if (!appId.isEmpty()) {
                    MobileAds.initialize(context, appId);
                }

                createFullAd();
                createRewardedAd();
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }
        }, 2, context).execute();
    }

    public boolean isAdsBlocked() {
        JSONObject adsData = getAdsConfig();

        try {
            JSONObject ads = adsData.getJSONObject("ads_block");
            return ads.optBoolean("is_block", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isCodeEnabled() {
        // Both a non-empty get_code link and get_code.enable set to true are needed.
        String link = getCodeLink();
        if (link.isEmpty())
            return false;

        JSONObject adsData = getAdsConfig();
        try {
            JSONObject getCodeObj = adsData.getJSONObject("get_code");
            return getCodeObj.optBoolean("enable", false);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isDebug() {
        JSONObject adsData = getAdsConfig();
        return adsData.optBoolean("debug", false);
    }

    public boolean isIapEnabled() {
        JSONObject adsData = getAdsConfig();
        return adsData.optBoolean("iap", false);
    }

    public void createFullAd() {
        if (MyApplication.getInstance().hasActiveSubscription()) return;

        String adId = getFullId();
        if (adId.isEmpty()) return;
        if (isAdsBlocked()) return;
        // Only builds and wires the ad; loading is left to requestFullAd or
        // showInterstitialIfReady.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The next ad is requested before the show time is saved, so canShowAds does not
                // stop that request; the saved time then spaces out the next show.
                requestFullAd();
                saveShowTime();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                logEvent("AdsFull", "Loaded");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                logEvent("AdsFull", "Clicked");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                logEvent("AdsFull", "Opened");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                logEvent("AdsFull", "FailedToLoad");
            }
        });
    }

    public void createRewardedAd() {
        if (MyApplication.getInstance().hasActiveSubscription()) return;
        if (isAdsBlocked()) return;
        // Sets up the SDK's rewarded instance and its listener without loading; requestVideoAd
        // does the loading.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                if (rewardedListener != null) {
                    rewardedListener.onRewarded(rewardItem);

                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                if (rewardedListener != null) {
                    rewardedListener.onRewardedVideoCompleted();
                }
                logEvent("AdsRewarded", "VideoCompleted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (rewardedListener != null) {
                    rewardedListener.onRewardedVideoAdClosed();
                }
                // Closing a rewarded video also restarts the shared show interval.
                saveShowTime();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                logEvent("AdsRewarded", "VideoAdFailedToLoad");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                logEvent("AdsRewarded", "VideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                if (rewardedListener != null) {
                    rewardedListener.onRewardedVideoStarted();
                }
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                logEvent("AdsRewarded", "Loaded");
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }
        });

    }

    public void showBanner(ViewGroup viewGroup, AdSize adSize, AdCallback callback) {
        if (MyApplication.getInstance().hasActiveSubscription()) return;

        if (isAdsBlocked()) {
            String imagePath = getBannerImage();
            View adView;
            // House banner needs both an image and a link; otherwise the caller is told at once
            // that nothing loaded.
            if (!imagePath.isEmpty() && !getAdLink().isEmpty()) {
                adView = LayoutInflater.from(context).inflate(R.layout.ads_full, null);
                // A size equal to MEDIUM_RECTANGLE uses the ads_vuong layout instead of ads_full.
                if (adSize.equals(AdSize.MEDIUM_RECTANGLE)) {
                    adView = LayoutInflater.from(context).inflate(R.layout.ads_vuong, null);
                }

                ImageView imageView = adView.findViewById(R.id.imgBanner);
                final View bannerView = adView;
                ImageLoader.getInstance().displayImage(imagePath, imageView, MyApplication.createImageOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String str, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String str, View view, Bitmap bitmap) {
                        // The view is added only after the image loads, so a failed image leaves
                        // the container untouched.
                        viewGroup.addView(bannerView);
                        callback.onLoaded(true);
                    }

                    @Override
                    public void onLoadingFailed(String str, View view, FailReason failType) {
                        callback.onLoaded(false);
                    }

                    @Override
                    public void onLoadingCancelled(String str, View view) {
                    }
                });

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link is read again at click time; if it has become empty, the store
                        // page for the configured package opens instead.
                        String packageName = getAdPackage();
                        String link = getAdLink();
                        if (!link.isEmpty()) {
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                            } catch (ActivityNotFoundException anfe) {
                            }
                            return;
                        }
                        try {
                            // Tries the store app's market URI first, then the web store page when
                            // no activity handles it.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                });
            } else {
                callback.onLoaded(false);
            }
        } else {
            String adId = getBannerId();
            // An empty banner unit id reports failure without creating an AdView.
            if (adId.isEmpty()) {
                callback.onLoaded(false);
                return;
            }
            AdView adView = new AdView(context);
            adView.setAdSize(adSize);
            adView.setAdUnitId(adId);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    logEvent("AdsBanner", "Clicked");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    logEvent("AdsBanner", "AdOpened");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    callback.onLoaded(true);
                    logEvent("AdsBanner", "Loaded");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    callback.onLoaded(false);
                    logEvent("AdsBanner", "FailedToLoad");
                }
            });

            adView.loadAd(buildAdRequest());

            // Added to the container right away; the callback reports the load outcome later
            // through the listener.
            viewGroup.addView(adView);
        }
    }

    public void saveShowTime() {
        // Wall-clock milliseconds that canShowAds later compares with the interval.
        Prefs.put("timeShowAds", Calendar.getInstance().getTimeInMillis(), context);
    }

    /**
     * Checks run in this order: subscription, block flag, creation, interval, then
     * interstitialAd.isLoaded(). When no interstitialAd exists, the call only creates one and does not
     * request anything.
     */
    public void requestFullAd() {
        if (MyApplication.getInstance().hasActiveSubscription()) return;

        if (isAdsBlocked()) return;

        if (interstitialAd == null) {
            createFullAd();
            return;
        }

        // The interval blocks loading as well as showing, so no interstitial is fetched until the
        // last show time is old enough.
        if (!canShowAds())
            return;

        if (interstitialAd.isLoaded()) {
            return;
        }

        // Loads without showing; showInterstitialIfReady or a later call shows it.
        interstitialAd.loadAd(buildAdRequest());
    }

    public void showInterstitialIfReady() {

        if (MyApplication.getInstance().hasActiveSubscription()) return;

        // The interval is checked before anything else, so house ads and network ads share the
        // same spacing.
        if (!canShowAds())
            return;

        if (isAdsBlocked()) {
            String imgFull = getFullImage();
            String link = getAdLink();
            if (!imgFull.isEmpty() && !link.isEmpty()) {
                // The house full ad saves the show time before it opens, since it has no close
                // callback here.
                saveShowTime();
                context.startActivity(new Intent(context, AdsFullActivity.class));
            }

            return;
        }

        if (interstitialAd == null) {
            // A first call only creates the ad; a later call loads it and a call after that can
            // show it.
            createFullAd();
            return;
        }

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // Not loaded yet, so a load starts and a later call can show the result.
            interstitialAd.loadAd(buildAdRequest());
        }
    }

    public void showRewardedAd(RewardedVideoAdListener rewardedListener) {
        this.rewardedListener = rewardedListener;

        if (isAdsBlocked()) {
            // With is_block set, onRewardedVideoCompleted() and then onRewardedVideoAdClosed() are
            // called immediately in that order, before the optional full-screen image. The listener
            // must be non-null here.
            this.rewardedListener.onRewardedVideoCompleted();
            this.rewardedListener.onRewardedVideoAdClosed();
            String imgFull = getFullImage();
            String link = getAdLink();
            if (!imgFull.isEmpty() && !link.isEmpty()) {
                context.startActivity(new Intent(context, AdsFullActivity.class));
            }
            return;
        }

        // Neither branch loads a video when none is ready; requestVideoAd must be called for that.
        if (rewardedAd == null) {
            createRewardedAd();
            return;
        }
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else {
            createRewardedAd();
        }
    }

    /**
     * Does nothing when rewardedAd.isLoaded() is true. Otherwise it requests using the "video" unit id.
     */
    public void requestVideoAd() {

        if (MyApplication.getInstance().hasActiveSubscription()) return;
        if (isAdsBlocked()) return;

        // Same create-only first step as requestFullAd: the instance is set up and no request is
        // sent.
        if (rewardedAd == null) {
            createRewardedAd();
            return;
        }
        String vidId = getVideoId();
        if (vidId.isEmpty()) return;
        if (rewardedAd.isLoaded()) return;
        rewardedAd.loadAd(vidId,
                buildAdRequest());
    }


    public static void saveAdsData(JSONObject data, Context context) {
        // Stores the whole object as text, replacing any earlier config read by getAdsConfig.
        Prefs.put("dataAds", data.toString(), context);
    }
}
