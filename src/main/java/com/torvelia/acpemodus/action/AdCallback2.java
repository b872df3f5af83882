/*
 * Listener with one method for each way the reward dialog finishes.
 */
package com.torvelia.acpemodus.action;

/**
 * How the reward dialog ends: its ads were offered, or a download was granted.
 */
public interface AdCallback2 {
    void onShowAds();

    void onDownload();
}
