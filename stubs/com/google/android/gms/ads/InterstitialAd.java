// Stands in for the Google Mobile Ads full-screen ad (com.google.android.gms.ads.InterstitialAd).
// No ad service is contacted: loadAd marks the ad loaded at once; show() counts the showing and
// opens and closes the ad straight away through the listener.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private static int shownCount = 0;

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A shown ad is used up; a new loadAd is needed before the next show. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        shownCount++;
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }

    /** How many interstitials have been shown in this process, over all instances. */
    public static int getShownCount() {
        return shownCount;
    }
}
