package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad events (an ad service, not served here).
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
