/*
 * Single-method listener that reports whether the ad or its banner loaded.
 */
package com.torvelia.acpemodus.action;

/**
 * Tells whether an ad (or the image banner that stands for it) was loaded.
 */
public interface AdCallback {
    void onLoaded(boolean isLoaded);
}
