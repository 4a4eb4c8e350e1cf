// Stands in for the Google Mobile Ads listener (com.google.android.gms.ads.AdListener).
// InterstitialAd calls these; every callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
