// Stand-in for the ads SDK (not served by any registry): ads are a service that is not rebuilt.
package com.google.android.gms.ads.reward;

/**
 * What a watched rewarded video grants.
 */
public interface RewardItem {
}
