// Stand-in for the ads SDK (not served by any registry): ads are a service that is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    /**
     * This does nothing here, while the SDK starts its ad services.
     */
    public static void initialize(Context context, String applicationId) {
    }

    /**
     * One rewarded video ad for the process, as the SDK keeps one.
     */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
